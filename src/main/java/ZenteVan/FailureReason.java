package ZenteVan;

/** Why an ErrorChainException happened, when known (set by ErrorChainException.wrap from the cause). */
public class FailureReason
{
   /** The operation timed out. */
   public static class Timeout extends FailureReason
   {
   }

   /** The connection to the server could not be made. */
   public static class ConnectionFailed extends FailureReason
   {
   }

   /** The host name could not be resolved. */
   public static class ResolveFailed extends FailureReason
   {
   }

   /** The server answered with an error status. */
   public static class ResponseError extends FailureReason
   {
      public String text;
      public String code;
      public String details;
   }
}
