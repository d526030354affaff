package ZenteVan;

/** An error status answered by a server (e.g. a gRPC status): its code, text and details. */
public class ResponseException extends SqlException
{
   private final String text;
   private final String details;

   public ResponseException(String code, String text, String details)
   {
      super(code, text);
      this.text = text;
      this.details = details;
   }

   public String getText()
   {
      return text;
   }

   @Override
   public String getDetails()
   {
      return details;
   }
}
