package cdata.jdbc.googlebigquery;

import ZenteVan.BigQueryExceptions;
import ZenteVan.ConnectionPoolManager;
import ZenteVan.ConnectionSettings2;
import ZenteVan.DriverInfo;
import ZenteVan.LicenseBase;
import ZenteVan.LicenseChecker;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver: URLs jdbc:googlebigquery:Name=Value;... The URL's properties and the given
 * Properties (which win) make the connection's settings; the licence is checked before any
 * connection is made.
 */
public class GoogleBigQueryDriver implements Driver {
   public static final String URL_PREFIX = "jdbc:googlebigquery:";

   static {
      try {
         DriverManager.registerDriver(new GoogleBigQueryDriver());
      } catch (SQLException e) {
         throw new ExceptionInInitializerError(e);
      }
   }

   /** Sets the runtime key (RTK) the licence check looks at. */
   public static void setRTK(String licenseKey) {
      LicenseBase.setRuntimeKey(licenseKey);
   }

   @Override
   public Connection connect(String url, Properties info) throws SQLException {
      if (!acceptsURL(url)) {
         return null;
      }
      ConnectionSettings2 settings = toSettings(url, info);
      checkLicense();
      ConnectionSettings2 session = settings;
      try {
         if (settings.getBoolean("UseConnectionPooling", false)) {
            session = ConnectionPoolManager.getInstance().getConnection(settings);
         }
         if (!session.isConnected()) {
            session.open();
         }
         GoogleBigQueryConnection connection = new GoogleBigQueryConnection(session);
         if (settings.getBoolean("ConnectOnOpen", false)) {
            connection.testConnection();
         }
         return connection;
      } catch (Exception e) {
         try {
            ConnectionPoolManager.getInstance().releaseConnection(session);
         } catch (Exception ignored) {
            // the error that stopped the connection is the one to report
         }
         throw e instanceof SQLException ? (SQLException) e : BigQueryExceptions.toSQLException(e);
      }
   }

   @Override
   public boolean acceptsURL(String url) throws SQLException {
      return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
   }

   /** Every connection property with its value for the URL and Properties (or its default). */
   @Override
   public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
      ConnectionSettings2 settings = acceptsURL(url) ? toSettings(url, info) : toSettings(URL_PREFIX, info);
      List<String> names = settings.getPropertyNames();
      DriverPropertyInfo[] result = new DriverPropertyInfo[names.size()];
      for (int i = 0; i < result.length; i++) {
         result[i] = new DriverPropertyInfo(names.get(i), settings.get(names.get(i)));
      }
      return result;
   }

   @Override
   public int getMajorVersion() {
      return 25;
   }

   @Override
   public int getMinorVersion() {
      return 0;
   }

   @Override
   public boolean jdbcCompliant() {
      return false;
   }

   @Override
   public Logger getParentLogger() throws SQLFeatureNotSupportedException {
      throw new SQLFeatureNotSupportedException("getParentLogger is not supported.");
   }

   private static ConnectionSettings2 toSettings(String url, Properties info) throws SQLException {
      try {
         ConnectionSettings2 settings = new ConnectionSettings2(DriverInfo.parseConnectionString(url.substring(URL_PREFIX.length())));
         if (info != null) {
            for (Map.Entry<Object, Object> e : info.entrySet()) {
               if (e.getKey() != null && e.getValue() != null) {
                  settings.put(e.getKey().toString(), e.getValue().toString());
               }
            }
         }
         return settings;
      } catch (Exception e) {
         throw BigQueryExceptions.toSQLException(e);
      }
   }

   /** Refuses to connect without a valid licence. */
   private static void checkLicense() throws SQLException {
      String[] description = { "" };
      boolean[] licensedDriver = { false };
      boolean[] trial = { false };
      int[] daysLeft = { 0 };
      boolean licensed;
      try {
         licensed = LicenseChecker.checkLicense(description, licensedDriver, trial, daysLeft);
      } catch (Exception e) {
         licensed = false;
         description[0] = e.getMessage();
      }
      if (!licensed) {
         throw new SQLException("Could not find a valid license for the CData JDBC Driver for Google BigQuery ("
               + description[0] + "). The driver cannot connect without a license.", "08001");
      }
   }
}
