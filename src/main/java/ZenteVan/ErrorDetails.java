package ZenteVan;

/**
 * What a java.sql.SQLException made from an error record carries: the kind of exception
 * (type: 1 client info, 2 or 7 non-transient, 8 data, 9 or 10 plain), message, SQLState, vendor code.
 */
public class ErrorDetails
{
   public int type;
   public String message;
   public String sqlState;
   public int vendorCode;

   public ErrorDetails(int type, String message, String sqlState, int vendorCode)
   {
      this.type = type;
      this.message = message;
      this.sqlState = sqlState;
      this.vendorCode = vendorCode;
   }
}
