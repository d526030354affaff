package ZenteVan;

import java.util.Hashtable;

final class CachingMetadataProvider2 implements CatalogProvider
{
    /// Base connection.
    private final TableMetadataSource delegate;
    /** Cached product name. */
    private String cachedCatalog;
    /** Cached version. */
    private String cachedSchema;
    /** Cached indexes. */
    private Hashtable<String, ColumnList> tableCache = new Hashtable<String, ColumnList>();
    /** Cached columns. */
    private Hashtable<String, TableEntryList> columnCache = new Hashtable<String, TableEntryList>();
    /** Cached tables. */
    private Hashtable<String, TableEntryList> tableEntryCache = new Hashtable<String, TableEntryList>();

    /// Constructor.
    ///  delegate The connection object.
    public CachingMetadataProvider2(TableMetadataSource delegate)
    {
        this.delegate = delegate;   
    }

    @Override
    public ColumnInfo[] getIndexes(String qualifier, String user, String ucName) throws Exception
    {
        String mcName = CacheKeys.tableKey(qualifier, user, ucName);
        if (!tableCache.containsKey(mcName))
            tableCache.put(mcName, new ColumnList(delegate.getIndexes(qualifier, user, ucName)));

        return tableCache.get(mcName).getItems();
    }

    @Override
    public SubEntry[] getColumns(String qualifier, String user, String ucName) throws Exception
    {
        String mcName = CacheKeys.tableKey(qualifier, user, ucName);
        if (!columnCache.containsKey(mcName))
        {
            SubEntry[] result = new SubEntry[0];
            if (delegate instanceof ConnectionSettings2)
                result = ((ConnectionSettings2) delegate).findColumns(qualifier, user, ucName).toArray();
            else
                result = delegate.getColumns(qualifier, user, ucName);
            if (result == null)
                return new SubEntry[0];
            if (result.length == 0)
                return result;
            columnCache.put(mcName, new TableEntryList(result));
        }

        return columnCache.get(mcName).getItems();
    }

    @Override
    public SubEntry[] getTables(String qualifier, String user, String ucName) throws Exception
    {
        String mcName = CacheKeys.tableKey(qualifier, user, ucName);
        if (!tableEntryCache.containsKey(mcName))
        {
            SubEntry[] result = new SubEntry[0];
            if (delegate instanceof ConnectionSettings2)
                result = ((ConnectionSettings2) delegate).findTables(qualifier, user, ucName).toArray();
            else
                result = delegate.getTables(qualifier, user, ucName);

            if (result == null)
                return new SubEntry[0];
            if (result.length == 0)
                return result;
            tableEntryCache.put(mcName, new TableEntryList(result));
        }

        return tableEntryCache.get(mcName).getItems();
    }

    @Override
    public RoutineInfo[] getRoutines(String mBuf, String prc, String xStyle) throws Exception
    {
        return new RoutineInfo[0];
    }

    @Override
    public String getProductName()
    {
        if (cachedCatalog == null)
            cachedCatalog = delegate.getProductName();
        return cachedCatalog;
    }

    @Override
    public String getVersion()
    {
        if (cachedSchema == null)
            cachedSchema = delegate.getVersion();
        return cachedSchema;
    }

    /// Reset all caches.
    public void clearCaches()
    {
        columnCache.clear();
        tableEntryCache.clear();
        tableCache.clear();
        cachedCatalog = null;
        cachedSchema = null;
    }
}
