package ZenteVan;

/** The JDBC driver behind a cache data access: its name, driver class and (read once) its metadata. */
public class DriverDataAccess {
  private final TableMetadataSource source;
  private final String name;
  private final DriverClass driverClass;
  private DriverMetadata metadata;

  public DriverDataAccess(TableMetadataSource source, String name, DriverClass driverClass) {
    this.source = source;
    this.name = name;
    this.driverClass = driverClass;
  }

  public TableMetadataSource getSource() {
    return source;
  }

  public DriverClass getDriverClass() {
    return driverClass;
  }

  public synchronized DriverMetadata getDriverMetadata() {
    if (metadata == null) {
      try {
        metadata = new DriverMetadata(name, driverClass.newDriver());
      } catch (Exception e) {
        throw new RuntimeException("[" + name + "] Cannot create the driver " + driverClass.getName() + ".", e);
      }
    }
    return metadata;
  }
}
