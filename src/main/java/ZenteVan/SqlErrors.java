package ZenteVan;

/** Errors of the SQL layer: parse errors (code 0x60001) and errors raised by a named part, with their localized text. */
public final class SqlErrors
{
   private SqlErrors()
   {
   }

   public static ErrorChainException parseError(String message)
   {
      return new ErrorChainException(new ErrorInfo2(ErrorCategory.SQL, 393217, message, ErrorInfo2.callerFrame(1)));
   }

   public static SqlException create(String source, String format, Object... args)
   {
      return new SqlException(source, args == null || args.length == 0 ? format : MessageFormatter.format(format, args));
   }

   /** The message in the user's language. */
   public static String translate(String message)
   {
      return ErrorMessages2.format(message);
   }
}
