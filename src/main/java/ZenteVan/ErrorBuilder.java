package ZenteVan;

/**
 * Makes ErrorChainExceptions from a category and a message ({0}-style arguments formatted in),
 * or adds such a record to a cause (a cause that is already a chain gets the record appended).
 */
public final class ErrorBuilder
{
   private ErrorBuilder()
   {
   }

   private static ErrorInfo2 info(ErrorCategory category, String details, String format, Object[] args)
   {
      ErrorInfo2.Builder builder = new ErrorInfo2.Builder().setCategory(category).setDetails(details);
      if (args == null || args.length == 0)
      {
         builder.setMessage(format);
      }
      else
      {
         builder.setFormattedMessage(format, args);
      }
      return builder.build();
   }

   public static ErrorChainException create(ErrorCategory category, String format, Object... args)
   {
      return new ErrorChainException(info(category, ErrorInfo2.callerFrame(1), format, args));
   }

   public static ErrorChainException createFormatted(ErrorCategory category, String format, Object... args)
   {
      return new ErrorChainException(info(category, ErrorInfo2.callerFrame(1), format, args));
   }

   public static ErrorChainException build(ErrorCategory category, String format, Object... args)
   {
      return new ErrorChainException(info(category, ErrorInfo2.callerFrame(1), format, args));
   }

   public static ErrorChainException build(ErrorCategory category, Throwable cause, String format, Object... args)
   {
      return ErrorChainException.wrap(cause, info(category, ErrorInfo2.callerFrame(1), format, args));
   }

   public static ErrorChainException createWithCause(ErrorCategory category, String format, Throwable cause, Object... args)
   {
      return ErrorChainException.wrap(cause, info(category, ErrorInfo2.callerFrame(1), format, args));
   }

   /** Adds a record of the given category carrying the cause's own message. */
   public static ErrorChainException wrap(Throwable cause, ErrorCategory category)
   {
      return ErrorChainException.wrap(cause, ErrorInfo2.fromThrowable(cause).setCategory(category));
   }

   public static ErrorChainException wrap(Throwable cause, ErrorInfo2 error)
   {
      return ErrorChainException.wrap(cause, error);
   }
}
