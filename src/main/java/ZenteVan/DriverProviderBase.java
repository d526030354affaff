package ZenteVan;

/** Base of the cache database driver providers (MariaDbDriverProvider): each names its JDBC driver class. */
public abstract class DriverProviderBase implements DriverProvider {

    public abstract String getDriverClassName();

    public abstract DriverProvider newInstance();
}
