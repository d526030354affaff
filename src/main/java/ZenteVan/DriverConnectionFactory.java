/*
 * Registry that makes a new DriverConnection for every lookup key and, on store, applies the
 * shared connection settings to the entry.
 */
package ZenteVan;

class DriverConnectionFactory implements ValueRegistry {
    private final ConnectionSettings2 connection;

    public DriverConnectionFactory(ConnectionSettings2 connection) {
        this.connection = connection;
    }

    @Override
    public DriverConnection find(String key) {
        return new DriverConnection(key);
    }

    @Override
    public void store(DriverConnection entry) {
        entry.applyConfig(connection);
    }
}
