package ZenteVan;

/** Names the JDBC driver class of a cache database and makes fresh providers of the same kind. */
public interface DriverProvider {
    String getDriverClassName();

    DriverProvider newInstance();
}
