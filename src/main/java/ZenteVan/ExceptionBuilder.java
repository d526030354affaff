package ZenteVan;

/** The errors of the file systems and cloud stores: missing paths, refused access, unsupported operations, bad settings. */
public final class ExceptionBuilder
{
   private ExceptionBuilder()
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

   public static ErrorChainException notFound(String path, Throwable cause)
   {
      return ErrorChainException.wrap(cause, info(ErrorCategory.STORAGE, ErrorInfo2.callerFrame(1), "The path '{0}' was not found.", new Object[] {path}));
   }

   public static ErrorChainException notFound(String kind, String name, Throwable cause)
   {
      return ErrorChainException.wrap(cause, info(ErrorCategory.STORAGE, ErrorInfo2.callerFrame(1), "The {0} '{1}' was not found.", new Object[] {kind, name}));
   }

   public static ErrorChainException notAFile(String path, Throwable cause)
   {
      return ErrorChainException.wrap(cause, info(ErrorCategory.STORAGE, ErrorInfo2.callerFrame(1), "The path '{0}' is not a file.", new Object[] {path}));
   }

   public static ErrorChainException accessDenied(String path, Throwable cause)
   {
      return ErrorChainException.wrap(cause, info(ErrorCategory.STORAGE, ErrorInfo2.callerFrame(1), "Access to the path '{0}' was denied.", new Object[] {path}));
   }

   public static ErrorChainException error(String format, Object... args)
   {
      return new ErrorChainException(info(ErrorCategory.STORAGE, ErrorInfo2.callerFrame(1), format, args));
   }

   public static ErrorChainException notSupported()
   {
      return new ErrorChainException(info(ErrorCategory.STORAGE, ErrorInfo2.callerFrame(1), "This operation is not supported.", null));
   }

   public static ErrorChainException writeNotSupported()
   {
      return new ErrorChainException(info(ErrorCategory.STORAGE, ErrorInfo2.callerFrame(1), "Writing files is not supported.", null));
   }

   public static ErrorChainException configError(String message)
   {
      return new ErrorChainException(info(ErrorCategory.CORE, ErrorInfo2.callerFrame(1), message, null));
   }

   /** The record of a setting whose value cannot be used, for a chain on the error that showed it. */
   public static ErrorInfo2 formatError(String format, Object... args)
   {
      return info(ErrorCategory.CORE, ErrorInfo2.callerFrame(1), format, args);
   }
}
