/*
 * Turns each ErrorChainException into a DriverSqlException.
 */
package ZenteVan;

import java.sql.SQLException;

public class SqlExceptionFactory2 implements SqlExceptionFactory
{

	@Override
	public SQLException toSqlException(ErrorChainException eci)
	{
		return new DriverSqlException(eci);
	}

}
