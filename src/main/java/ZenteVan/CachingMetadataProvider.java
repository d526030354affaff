package ZenteVan;

import java.util.Hashtable;

class CachingMetadataProvider extends BaseMetadataProvider
{
  private MetadataProvider delegate;

  private Object lock = new Object();
  private Hashtable<String, IndexInfo[]> indexCache;
  private Hashtable<String, ColumnMetadata2[]> keyCache;

  public CachingMetadataProvider(MetadataProvider delegate, DateContext logger)
  {
    super(logger);
    this.delegate = delegate;
    this.indexCache = new Hashtable<String, IndexInfo[]>();
    this.keyCache = new Hashtable<String, ColumnMetadata2[]>();
  }

  @Override
  public void initialize() throws Exception
  {
    if (delegate instanceof BaseMetadataProvider)
      ((BaseMetadataProvider) delegate).initialize();
  }

  @Override
  public void clearCache() throws Exception
  {
    synchronized (lock)
    {
      this.keyCache.clear();
      this.indexCache.clear();

      if (delegate instanceof BaseMetadataProvider)
      {
        ((BaseMetadataProvider) delegate).clearCache();
      }
    }
  }


  @Override
  public void registerTable(String catalog, String schema, String tableName, String tableType, String remarks)
      throws Exception
  {
    if (delegate instanceof BaseMetadataProvider)
      ((BaseMetadataProvider) delegate).registerTable(catalog, schema, tableName, tableType, remarks);
  }

  @Override
  public void reset() throws Exception
  {
    if (delegate instanceof BaseMetadataProvider)
      ((BaseMetadataProvider) delegate).reset();
  }

  @Override
  public NamedChoice[] getCatalogs() throws Exception
  {
    return delegate.getCatalogs();
  }

  @Override
  public Tuple[] getSchemas(String catalogName) throws Exception
  {
    return delegate.getSchemas(catalogName);
  }

  @Override
  public IndexInfo[] getIndexes(String catalog, String schema, String tableName, String[] unique) throws Exception
  {
    IndexInfo[] returnValue = null;

    synchronized (lock)
    {
      // try to retrieve the indexes from cache.
      returnValue = getCachedIndexes(catalog, schema, tableName, unique);

      if (returnValue == null)
      {
        returnValue = delegate.getIndexes(catalog, schema, tableName, unique);
        cacheIndexes(catalog, schema, tableName, unique, returnValue);
      }
    }

    return returnValue;
  }

  @Override
  public ForeignKeyInfo[] getImportedKeys(String catalog, String schema, String tableName) throws Exception
  {
    return delegate.getImportedKeys(catalog, schema, tableName);
  }

  @Override
  public ForeignKeyInfo[] getExportedKeys(String catalog, String schema, String tableName) throws Exception
  {
    return delegate.getExportedKeys(catalog, schema, tableName);
  }

  @Override
  public ColumnMetadata2[] getKeyColumns(String catalog, String schema, String tableName) throws Exception
  {
    ColumnMetadata2 [] columns = null;

    synchronized (lock)
    {
      ColumnMetadata2[] cachedValues = getCachedKeys(catalog, schema, tableName);

      if (cachedValues == null || cachedValues.length == 0)
      {
        columns = delegate.getKeyColumns(catalog, schema, tableName);
        cacheKeys(catalog, schema, tableName, columns);
      }
      else
      {
        columns = cachedValues;
      }
    }

    return columns;
  }

  @Override
  public PrivilegeInfo[] getTablePrivileges(String catalog, String schema, String tableName) throws Exception
  {
    return delegate.getTablePrivileges(catalog, schema, tableName);
  }

  @Override
  public PrivilegeInfo[] getColumnPrivileges(String catalog, String schema, String tableName) throws Exception
  {
    return delegate.getColumnPrivileges(catalog, schema, tableName);
  }

  @Override
  public MetadataRow[] getMetadataRows(String catalog, String schema, String tableName) throws Exception
  {
    return delegate.getMetadataRows(catalog, schema, tableName);
  }


  @Override
  public void setCatalogs(NamedChoice[] objects) throws Exception
  {
    delegate.setCatalogs(objects);
  }

  @Override
  public void setSchemas(String catalogName, Tuple[] objects) throws Exception
  {
    delegate.setSchemas(catalogName, objects);
  }

  @Override
  public void setIndexes(String catalog, String schema, String tableName, String[] unique, IndexInfo[] indexes)
      throws Exception
  {
    delegate.setIndexes(catalog, schema, tableName, unique, indexes);
  }

  @Override
  public void setImportedKeys(String catalog, String schema, String tableName, ForeignKeyInfo[] foreignKeys)
      throws Exception
  {
    delegate.setImportedKeys(catalog, schema, tableName, foreignKeys);
  }

  @Override
  public void setExportedKeys(String catalog, String schema, String tableName, ForeignKeyInfo[] foreignKeys)
      throws Exception
  {
    delegate.setExportedKeys(catalog, schema, tableName, foreignKeys);
  }

  @Override
  public void setKeyColumns(String catalog, String schema, String tableName, ColumnMetadata2[] columns)
      throws Exception
  {
    delegate.setKeyColumns(catalog, schema, tableName, columns);
  }

  @Override
  public void setTablePrivileges(String catalog, String schema, String tableName, PrivilegeInfo[] accessLevels)
      throws Exception
  {
    delegate.setTablePrivileges(catalog, schema, tableName, accessLevels);
  }

  @Override
  public void setColumnPrivileges(String catalog, String schema, String tableName, PrivilegeInfo[] accessLevels)
      throws Exception
  {
    delegate.setColumnPrivileges(catalog, schema, tableName, accessLevels);
  }

  @Override
  public void setMetadataRows(String catalog, String schema, String tableName, MetadataRow[] columns)
      throws Exception
  {
    delegate.setMetadataRows(catalog, schema, tableName, columns);
  }



  @Override
  public Object getTableLock(String catalog, String schema, String tableName, String comments) throws Exception
  {
    if (delegate instanceof BaseMetadataProvider)
    {
      return ((BaseMetadataProvider) delegate)
          .getTableLock(catalog, schema, tableName, comments);
    }
    else
    {
      return lock;
    }
  }

  @Override
  public Object getColumnLock(String catalog, String schema, String columnName, String comments) throws Exception
  {
    if (delegate instanceof ColumnLockProvider)
    {
      return ((ColumnLockProvider) delegate)
          .getColumnLock(catalog, schema, columnName, comments);
    }
    else
    {
      return lock;
    }
  }

  @Override
  public long getTimestamp()
  {
    if(delegate instanceof BaseMetadataProvider)
      return ((BaseMetadataProvider) delegate).getTimestamp();
    return 0l;
  }

  private void cacheIndexes(String catalog, String schema, String tableName, String[] columnNames, IndexInfo[] value)
  {
    synchronized (lock)
    {
      if (value != null)
      {
        String key = CacheKeys.tableKey(catalog, schema, tableName);

        if (columnNames != null && columnNames.length > 0)
        {
          key = key + StringUtil.join("\u0000", columnNames);
        }

        this.indexCache.put(key, value);
      }
    }
  }

  private void cacheKeys(String catalog, String schema, String tableName, ColumnMetadata2[] value) throws Exception
  {
    synchronized (lock)
    {
      if (value != null)
      {
        String key = CacheKeys.tableKey(catalog, schema, tableName);
        this.keyCache.put(key, value);
      }
    }
  }

  private IndexInfo[] getCachedIndexes(String catalog, String schema, String tableName, String[] columnNames)
  {
    IndexInfo[] indexes = null;

    String key = CacheKeys.tableKey(catalog, schema, tableName);

    if (columnNames != null && columnNames.length > 0)
    {
      key = key + StringUtil.join("\u0000", columnNames);
    }

    if (this.indexCache.containsKey(key))
    {
      indexes = this.indexCache.get(key);
    }

    return indexes;
  }

  private ColumnMetadata2[] getCachedKeys(String catalog, String schema, String tableName)
  {

    ColumnMetadata2[] keys = null;

    String key = CacheKeys.tableKey(catalog, schema, tableName);

    if (this.keyCache.containsKey(key))
    {
      keys = this.keyCache.get(key);
    }

    return keys;
  }

}
