package ZenteVan;

class DriverConnectionFactory implements ValueRegistry {
    private final ConfigSource connection;

    public DriverConnectionFactory(ConfigSource connection) {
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
