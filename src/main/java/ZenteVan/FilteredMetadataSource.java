/*
 * Answers column and table lookups from a local metadata provider first, filling a blank catalog
 * or schema from the connection. It falls back to the delegate only when the local lookup gives
 * nothing usable, or returns an empty array when there is no delegate.
 */
package ZenteVan;

/**
 * Substitutes locally known metadata for some table information before
 * asking the delegate.
 */
public class FilteredMetadataSource extends AbstractMetadata {
    private ConnectionSettings2 connection;
    private MetadataProvider2 metadataLookup;
    private boolean          exactFilter;

    public FilteredMetadataSource(ConnectionSettings2 context, ColumnCatalog delegateMetadata, MetadataProvider2 metadataLookup) {
        super(context, delegateMetadata);
        this.connection = context;
        this.metadataLookup = metadataLookup;
        // Read once at construction from the global settings, and false when the setting is
        // absent.
        this.exactFilter = ProviderRegistry.settings.getBoolean(ConnectionSetting.SupportsMetadataTableExactFilter, false);
    }

    @Override
    public ColumnMetadata2[] getColumns(String catalog, String schema, String tableName, String pattern) throws Exception {
        if (!StringUtil.isEmpty(tableName)) {
            catalog = StringUtil.ifEmpty(catalog, connection.getCatalog());
            schema = StringUtil.ifEmpty(schema, connection.getSchema());
            ColumnMetadata2[] columns = metadataLookup.getColumnInfos(catalog, schema, tableName);
            if (columns != null)
                return columns;
        }
        // Also reached when tableName is empty; in that case catalog and schema are passed on as
        // given, without defaults.
        return delegate != null ? delegate.getColumns(catalog, schema, tableName, pattern) : new ColumnMetadata2[0];
    }

    /**
     * Get table information for the supplied pattern.
     */
    @Override
    public TableEntry[] getTables(String catalog, String schema, String tableName, String[] types) throws Exception {
        if (!StringUtil.isEmpty(tableName)) {
            catalog = StringUtil.ifEmpty(catalog, connection.getCatalog());
            schema = StringUtil.ifEmpty(schema, connection.getSchema());
            TableEntry table = metadataLookup.getTableInfo(catalog, schema, tableName);
            // A local table is accepted only when no type filter is given or its type appears in
            // the list.
            if (table != null && (types == null || StringUtil.contains(types, table.getType()))) {
                return new TableEntry[] { table };
            }
        }
        // Without exact filtering the table name is dropped, so the delegate is asked for all
        // tables matching catalog, schema and types.
        return delegate != null ? delegate.getTables(catalog, schema, exactFilter ? tableName : null, types) : new TableEntry[0];
    }
}
