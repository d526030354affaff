package ZenteVan;

import java.sql.SQLException;

/**
 * A java.sql.SQLException made from an ErrorChainException: its message, the general
 * SQLState HY000, the chain's error code (vendor code when one is set) and the chain as cause.
 */
public class BaseSqlException extends SQLException
{
   public BaseSqlException(ErrorChainException exception)
   {
      super(exception.getMessage(), "HY000", exception.getErrorCode(), exception);
   }
}
