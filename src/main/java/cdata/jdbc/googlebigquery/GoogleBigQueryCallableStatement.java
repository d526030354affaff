/*
 * Callable statement type for the driver: the constructor passes the query text, owning connection
 * and the JDBC result set type, concurrency and holdability unchanged to CallableStatementImpl.
 */
package cdata.jdbc.googlebigquery;

import ZenteVan.CallableStatementImpl;
import ZenteVan.AbstractConnection;

import java.sql.CallableStatement;
import java.sql.SQLException;

public class GoogleBigQueryCallableStatement extends CallableStatementImpl implements CallableStatement {
   public GoogleBigQueryCallableStatement(String query, AbstractConnection connection, int resultSetType, int resultSetConcurrency,
         int resultSetHoldability) throws SQLException {
      super(query, connection, resultSetType, resultSetConcurrency, resultSetHoldability);
   }
}
