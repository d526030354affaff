/*
 * Converts an ErrorChainException into a single SQLException.
 */
package ZenteVan;

import java.sql.SQLException;

public interface SqlExceptionFactory
{
  SQLException toSqlException(ErrorChainException errors);
}
