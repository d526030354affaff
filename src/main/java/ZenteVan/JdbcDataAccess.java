package ZenteVan;

import java.util.HashMap;

/**
 * Base of the cache data accesses that reach the cache database through a JDBC driver: each names
 * itself, loads its driver class and builds its connection string; the options say how it is used.
 */
public abstract class JdbcDataAccess {
  protected final TableMetadataSource source;
  protected ConnectionOptions options;
  private DriverDataAccess driverAccess;

  protected JdbcDataAccess(TableMetadataSource source) {
    this.source = source;
  }

  public ConnectionOptions getOptions() {
    if (options == null) {
      options = new ConnectionOptions();
    }
    return options;
  }

  public abstract String getName();

  protected void setDriverAccess(DriverDataAccess driverAccess) {
    this.driverAccess = driverAccess;
  }

  protected DriverDataAccess getDriverAccess() {
    return driverAccess;
  }

  protected abstract DriverClass loadDriverClass(String jar, String subPath, HashMap<String, String> options) throws Exception;

  protected abstract DriverMetadata getDriverMetadata();

  protected abstract String getConnectionString(HashMap<String, String> options) throws Exception;
}
