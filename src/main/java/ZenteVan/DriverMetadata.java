package ZenteVan;

import java.sql.Driver;

/** What a cache database's JDBC driver says about itself: its class, version and JDBC compliance. */
public final class DriverMetadata {
  private final String name;
  private final String className;
  private final int majorVersion;
  private final int minorVersion;
  private final boolean jdbcCompliant;

  public DriverMetadata(String name, Driver driver) {
    this.name = name;
    this.className = driver.getClass().getName();
    this.majorVersion = driver.getMajorVersion();
    this.minorVersion = driver.getMinorVersion();
    this.jdbcCompliant = driver.jdbcCompliant();
  }

  public String getName() {
    return name;
  }

  public String getClassName() {
    return className;
  }

  public int getMajorVersion() {
    return majorVersion;
  }

  public int getMinorVersion() {
    return minorVersion;
  }

  public boolean isJdbcCompliant() {
    return jdbcCompliant;
  }
}
