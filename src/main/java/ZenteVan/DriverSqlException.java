/*
 * SQL exception built from an ErrorChainException and exposed through the driver's
 * IDriverSQLException interface.
 */
package ZenteVan;

import cdata.jdbc.googlebigquery.IDriverSQLException;

public class DriverSqlException extends BaseSqlException implements IDriverSQLException {
  public DriverSqlException(ErrorChainException exception) {
    super(exception);
  }
}
