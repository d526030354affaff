package ZenteVan;

/**
 * The driver's checked exception: an error code (kept as text, e.g. "393220" or the
 * name of the part that raised it) and a message, with an optional cause.
 */
public class SqlException extends Exception
{
   private String code;

   public SqlException()
   {
   }

   public SqlException(String code, String message)
   {
      super(message);
      this.code = code;
   }

   public SqlException(String code, String message, Throwable cause)
   {
      super(message, cause);
      this.code = code;
   }

   public String getCode()
   {
      return code;
   }

   /** The cause chain below this error, one line each, or null when there is none. */
   public String getDetails()
   {
      StringBuilder sb = null;
      for (Throwable t = getCause(); t != null && t != this; t = t.getCause())
      {
         if (sb == null)
         {
            sb = new StringBuilder();
         }
         else
         {
            sb.append("\r\n");
         }
         sb.append(t.toString());
         if (t.getCause() == t)
         {
            break;
         }
      }
      return sb == null ? null : sb.toString();
   }
}
