/*
 * Supplies pooled connections by opening an ordinary connection through the inherited
 * getConnection and wrapping it in a GoogleBigQueryPooledConnection. The no-argument forms pass
 * null URL or null credentials down, and the parent leaves null credentials out of the connection
 * properties.
 */
package cdata.jdbc.googlebigquery;

import ZenteVan.BigQueryExceptions;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class GoogleBigQueryConnectionPoolDataSource extends GoogleBigQueryDataSource implements ConnectionPoolDataSource {
   public GoogleBigQueryConnectionPoolDataSource() {
      this(null);
   }

   public GoogleBigQueryConnectionPoolDataSource(String url) {
      super(url);
   }

   @Override
   public PooledConnection getPooledConnection() throws SQLException {
      return this.getPooledConnection(null, null);
   }

   @Override
   public PooledConnection getPooledConnection(String username, String password) throws SQLException {
      Connection physicalConnection = this.getConnection(username, password);
      // A null connection from the driver becomes an SQLException, so callers never receive a
      // pooled wrapper around nothing.
      if (physicalConnection != null) {
         return new GoogleBigQueryPooledConnection(physicalConnection);
      } else {
         throw BigQueryExceptions.createException("Invalid physical connection.");
      }
   }
}
