/*
 * Wraps a TableMetadataSource and keeps its index, column and table lookups in hashtables keyed by
 * CacheKeys.tableKey of catalog, schema and table, along with the product name and version
 * strings. Each lookup checks its cache, asks the delegate only on a miss, and returns the stored
 * list's items. clearCaches drops everything, so the next calls go back to the delegate. Routines
 * are never fetched and always come back as an empty array.
 */
package ZenteVan;

import java.util.Hashtable;

final class CachingMetadataProvider2 implements CatalogProvider
{
    /// Base connection.
    private final TableMetadataSource delegate;
    /** Cached product name. */
    private String productName;
    /** Cached version. */
    private String version;
    /** Cached indexes. */
    private Hashtable<String, ColumnList> indexCache = new Hashtable<String, ColumnList>();
    /** Cached columns. */
    private Hashtable<String, TableEntryList> columnCache = new Hashtable<String, TableEntryList>();
    /** Cached tables. */
    private Hashtable<String, TableEntryList> tableCache = new Hashtable<String, TableEntryList>();

    /// Constructor.
    ///  delegate The connection object.
    public CachingMetadataProvider2(TableMetadataSource delegate)
    {
        this.delegate = delegate;   
    }

    @Override
    public ColumnInfo[] getIndexes(String catalog, String schema, String table) throws Exception
    {
        String key = CacheKeys.tableKey(catalog, schema, table);
        // Unlike getColumns and getTables, the delegate's result is cached here without any check
        // for null or empty.
        if (!indexCache.containsKey(key))
            indexCache.put(key, new ColumnList(delegate.getIndexes(catalog, schema, table)));

        return indexCache.get(key).getItems();
    }

    @Override
    public SubEntry[] getColumns(String catalog, String schema, String table) throws Exception
    {
        String key = CacheKeys.tableKey(catalog, schema, table);
        if (!columnCache.containsKey(key))
        {
            SubEntry[] result = new SubEntry[0];
            // A ConnectionSettings2 delegate is asked through findColumns rather than through the
            // plain getColumns.
            if (delegate instanceof ConnectionSettings2)
                result = ((ConnectionSettings2) delegate).findColumns(catalog, schema, table).toArray();
            else
                result = delegate.getColumns(catalog, schema, table);
            // Null and empty results are not cached, so a key with no columns is queried again on
            // every call. A null result is returned as an empty array.
            if (result == null)
                return new SubEntry[0];
            if (result.length == 0)
                return result;
            columnCache.put(key, new TableEntryList(result));
        }

        return columnCache.get(key).getItems();
    }

    @Override
    public SubEntry[] getTables(String catalog, String schema, String table) throws Exception
    {
        String key = CacheKeys.tableKey(catalog, schema, table);
        if (!tableCache.containsKey(key))
        {
            SubEntry[] result = new SubEntry[0];
            if (delegate instanceof ConnectionSettings2)
                result = ((ConnectionSettings2) delegate).findTables(catalog, schema, table).toArray();
            else
                result = delegate.getTables(catalog, schema, table);

            if (result == null)
                return new SubEntry[0];
            if (result.length == 0)
                return result;
            tableCache.put(key, new TableEntryList(result));
        }

        return tableCache.get(key).getItems();
    }

    @Override
    public RoutineInfo[] getRoutines(String mBuf, String prc, String xStyle) throws Exception
    {
        return new RoutineInfo[0];
    }

    @Override
    public String getProductName()
    {
        // A null field means the value has not been fetched yet, so a delegate that returns null
        // is asked again on the next call.
        if (productName == null)
            productName = delegate.getProductName();
        return productName;
    }

    @Override
    public String getVersion()
    {
        if (version == null)
            version = delegate.getVersion();
        return version;
    }

    /// Reset all caches.
    public void clearCaches()
    {
        columnCache.clear();
        tableCache.clear();
        indexCache.clear();
        productName = null;
        version = null;
    }
}
