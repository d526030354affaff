/*
 * Provider for the INFORMATION_SCHEMA database that lists no databases of its own, ignores
 * registration and grant calls, and answers privilege checks from a fixed set of four privileges.
 */
package ZenteVan;

final class InformationSchemaProvider extends ProviderBase {
    private final int defaultLimit = 24;

    public InformationSchemaProvider() {
        super("INFORMATION_SCHEMA", "ProviderBase", "database=INFORMATION_SCHEMA");
    }

    /**
     * Only the first argument to the base constructor changes; the other two are the same as in
     * the no-argument constructor.
     */
    public InformationSchemaProvider(final String name) {
        super(name, "ProviderBase", "database=INFORMATION_SCHEMA");
    }

    @Override
    public String[] getDatabaseNames() {
        // Note, there are no databases associated with infosch.
        return new String[] {};
    }

    @Override
    public void registerDatabase(final String databaseName, final int type)
            throws Exception {
    }

    @Override
    public void grantPrivilege(final String databaseName, final Privilege priv) throws Exception {
    }

    @Override
    public boolean hasPrivilege(final String databaseName,
            final Privilege priv) throws Exception {
        // Any other privilege, including null, gives false, and the database name is never
        // consulted.
        return priv == Privilege.Select_priv || priv == Privilege.Show_db_priv
                || priv == Privilege.Show_view_priv
                || priv == Privilege.Execute_priv;
    }
}
