package ZenteVan;

import java.sql.Driver;

/** A JDBC driver class loaded by name, for a cache database reached through its own JDBC driver. */
public final class DriverClass {
  private final Class<? extends Driver> driverClass;

  private DriverClass(Class<? extends Driver> driverClass) {
    this.driverClass = driverClass;
  }

  /** Loads the class of that name; it must be a java.sql.Driver. */
  public static DriverClass forName(String className) throws Exception {
    Class<?> c = Class.forName(className);
    if (!Driver.class.isAssignableFrom(c)) {
      throw new SqlException("Driver", className + " is not a JDBC driver.");
    }
    return new DriverClass(c.asSubclass(Driver.class));
  }

  public String getName() {
    return driverClass.getName();
  }

  /** A new instance of the driver. */
  public Driver newDriver() throws Exception {
    return driverClass.getDeclaredConstructor().newInstance();
  }
}
