/*
 * Reports fixed driver and product identity strings and version numbers on top of
 * DatabaseMetaDataImpl, which receives the connection. The major and minor numbers returned are
 * the first two parts of the string from getDriverVersion: 25 and 0 from "25.0.9539.0".
 */
package cdata.jdbc.googlebigquery;

import ZenteVan.AbstractConnection;
import ZenteVan.DatabaseMetaDataImpl;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class GoogleBigQueryDatabaseMetaData extends DatabaseMetaDataImpl implements DatabaseMetaData {

   public GoogleBigQueryDatabaseMetaData(AbstractConnection con) {
      super(con);
   }

   @Override
   public String getDriverName() throws SQLException {
      return "CData JDBC Driver for Google BigQuery 2025";
   }

   @Override
   public String getDatabaseProductName() throws SQLException {
      return "Google BigQuery";
   }

   @Override
   public String getDatabaseProductVersion() throws SQLException {
      return "25.0.9539";
   }

   @Override
   public int getDriverMajorVersion() {
      return 25;
   }

   @Override
   public int getDriverMinorVersion() {
      return 0;
   }

   @Override
   public String getDriverVersion() throws SQLException {
      return "25.0.9539.0";
   }
}
