/*
 * Sets up a JdbcDataAccess for MariaDB by loading a fixed driver class by name and wrapping it in
 * a DriverDataAccess, which is handed to the base class through setDriverAccess. Driver metadata
 * comes from that wrapper. Options are taken from the base class with caching and strict mode
 * forced on. getConnectionString always throws.
 */
package ZenteVan;

import java.util.HashMap;

public class MariaDbDataAccess extends JdbcDataAccess {
  private DriverDataAccess driverAccess;

  public MariaDbDataAccess(TableMetadataSource source) {
    super(source);
    // The field has no initializer and is still null once super returns, so the driver is set up
    // on every construction.
    if (driverAccess == null) {
      DriverClass clazz = null;
      try {
        clazz = 
            DriverClass.forName("cdata."
                + "jdbc.mariadb.MariaDBDriver");
      } catch (Exception e) {
        // Any failure to load the driver class is rethrown unchecked, so construction fails.
        throw new RuntimeException(
            "[MariaDB] Creating CDATAMariaDBDataAccess is failed.", e);
      }
      driverAccess = new DriverDataAccess(source, "MariaDB", clazz);
      setDriverAccess(driverAccess);
    }
  }

  @Override
  public ConnectionOptions getOptions() {
    // Writes into the inherited options field, so each call applies the two flags again to
    // whatever the base class returns.
    options = super.getOptions();
    options.useCache = true;
    options.strictMode = true;
    return options;
  }
  
  @Override
  public String getName() {
    return "MariaDB";
  }

  @Override
  protected DriverClass loadDriverClass(String jar, String subPath, HashMap<String, String> options) throws Exception {
    return DriverClass
        .forName("cdata.jdbc.mariadb.MariaDBDriver");
  }

  @Override
  protected DriverMetadata getDriverMetadata() {
    return driverAccess.getDriverMetadata();
  }

  @Override
  protected String getConnectionString(HashMap<String, String> options) throws Exception {
    throw new SqlException("MariaDB",
        "The CDatMariaDB could not invoked this method.");
  }

  /**
   * Null or empty URLs are rejected; any other URL matches when it contains either text, ignoring
   * case.
   */
  public static boolean acceptsUrl(String url) {
    return !StringUtil.isNullOrEmpty(url)
        && (StringUtil.containsIgnoreCase(url, "mariadb")
            || StringUtil.containsIgnoreCase(url,
                "cdata.jdbc.mariadb.MariaDBDriver"));
  }
}
