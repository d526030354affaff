/*
 * Driver provider that names the MariaDB JDBC driver class and creates new instances of itself.
 */
package ZenteVan;

class MariaDbDriverProvider extends DriverProviderBase {
    
    @Override
    public String getDriverClassName()
    {
        return "org.mariadb.jdbc.Driver";
    }
    
    @Override
    public DriverProvider newInstance()
    {
        return new MariaDbDriverProvider();
    }
}
