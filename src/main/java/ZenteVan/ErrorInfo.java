package ZenteVan;

/**
 * An error answered to a remoting (MySQL wire protocol) client: the server error number,
 * the SQLState and the message. The constants are templates; withMessage gives a copy.
 */
public class ErrorInfo
{
   /** ER_UNKNOWN_ERROR */
   public static final ErrorInfo ERR_GENERAL = new ErrorInfo(1105, "HY000", "Unknown error");
   /** ER_UNKNOWN_COM_ERROR */
   public static final ErrorInfo ERR_STATEMENT = new ErrorInfo(1047, "08S01", "Unknown command");

   private final int code;
   private final String sqlState;
   private final String message;

   public ErrorInfo(int code, String sqlState, String message)
   {
      this.code = code;
      this.sqlState = sqlState;
      this.message = message;
   }

   public ErrorInfo withMessage(String message)
   {
      return new ErrorInfo(code, sqlState, message);
   }

   public int getCode()
   {
      return code;
   }

   public String getSqlState()
   {
      return sqlState;
   }

   public String getMessage()
   {
      return message;
   }
}
