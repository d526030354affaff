/*
 * Implements the JDBC DataSource by holding a connection URL and, for each getConnection call,
 * creating a new GoogleBigQueryDriver and calling connect with the URL, passing any supplied user
 * and password as properties. It is also Referenceable: getReference records the concrete class
 * name and the URL so GoogleBigQueryDataSourceObjectFactory can rebuild the same kind of data
 * source from a JNDI lookup.
 */
package cdata.jdbc.googlebigquery;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

public class GoogleBigQueryDataSource implements Referenceable, DataSource {
   private static final String objectFactoryName = GoogleBigQueryDataSourceObjectFactory.class.getName();
   public static final String REF_NAME_CLASS = "class";
   public static final String REF_NAME_URL = "_url";

   public static final String PROPERTY_NAME_USER = "user";
   public static final String PROPERTY_NAME_PWD = "password";

   private String url;
   private PrintWriter logWriter;

   public GoogleBigQueryDataSource() {
      this(null);
   }

   public GoogleBigQueryDataSource(String connectionUrl) {
      this.url = connectionUrl;
   }

   @Override
   public Connection getConnection() throws SQLException {
      return this.getConnection(null, null);
   }

   @Override
   public Connection getConnection(String username, String password) throws SQLException {
      Properties properties = new Properties();
      // Null credentials are left out instead of stored, so the no-argument getConnection passes
      // an empty Properties.
      if (username != null) properties.put(PROPERTY_NAME_USER, username);
      if (password != null) properties.put(PROPERTY_NAME_PWD, password);
      return new GoogleBigQueryDriver().connect(url, properties);
   }

   public void setRTK(String licenseKey) {
      // Passes the key to the driver's static setRTK.
      GoogleBigQueryDriver.setRTK(licenseKey);
   }

   @Override
   public PrintWriter getLogWriter() throws SQLException {
      return this.logWriter;
   }

   @Override
   public void setLogWriter(PrintWriter printWriter) throws SQLException {
      this.logWriter = printWriter;
   }

   @Override
   public void setLoginTimeout(int seconds) throws SQLException {
      // Not supported
   }

   @Override
   public int getLoginTimeout() throws SQLException {
      // The value given to setLoginTimeout is ignored, so this reports 0.
      return 0;
   }

   @Override
   public Logger getParentLogger() throws SQLFeatureNotSupportedException {
      return null;
   }

   @Override
   public <T> T unwrap(Class<T> iface) throws SQLException {
      // Succeeds only for a class or interface this object already is; anything else raises
      // SQLException.
      if (iface.isAssignableFrom(this.getClass())) {
         return iface.cast(this);
      } else {
         throw new SQLException("Cannot unwrap to " + iface.getName());
      }
   }

   @Override
   public boolean isWrapperFor(Class<?> iface) throws SQLException {
      return iface.isInstance(this);
   }

   @Override
   public Reference getReference() {
      // Uses getClass, so a subclass such as the pooled data source records its own name, which
      // the factory uses to choose what to rebuild.
      Reference ref = new Reference(this.getClass().getName(), objectFactoryName, null);

      // COLLECT PROPERTIES
      ref.add(new StringRefAddr(REF_NAME_CLASS, this.getClass().getName()));
      ref.add(new StringRefAddr(REF_NAME_URL, this.url));

      return ref;
   }

   public String getUrl() {
      return url;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   /**
    * Same field as getUrl/setUrl, so both property spellings read and write one URL.
    */
   public String getURL() {
      return url;
   }

   public void setURL(String url) {
      this.url = url;
   }
}
