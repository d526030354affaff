package ZenteVan;

/**
 * Base of the sinks that take result rows and messages for a target: a row is passed on
 * (transformed) when the sink accepts it, a message when a target is set.
 */
public abstract class ErrorBase
{
   private ErrorContext context;
   private final String info;

   protected ErrorBase(ErrorContext context, String info)
   {
      this.context = context;
      this.info = info;
   }

   protected abstract boolean hasTarget();

   protected abstract void reportMessage(int code, String message);

   protected abstract Row transformRow(Row row);

   public abstract boolean acceptRow(int rowNum, Row row);

   public ErrorContext getContext()
   {
      return context;
   }

   public String getInfo()
   {
      return info;
   }

   /** Passes a message to the target, when there is one. */
   public void message(int code, String message)
   {
      if (hasTarget())
      {
         reportMessage(code, message);
      }
   }

   /** The row to pass on for the given row number, or null when the sink does not accept it. */
   public Row offerRow(int rowNum, Row row)
   {
      return acceptRow(rowNum, row) ? transformRow(row) : null;
   }

   public void close()
   {
      context = null;
   }
}
