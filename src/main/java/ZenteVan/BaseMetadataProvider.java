package ZenteVan;

import java.util.Hashtable;

/**
 * Base of the metadata providers: keeps the connection context, one lock object per table and per
 * column, and the time the cached metadata was last cleared.
 */
public abstract class BaseMetadataProvider implements MetadataProvider, ColumnLockProvider {
  protected final DateContext context;

  private final Hashtable<String, Object> tableLocks = new Hashtable<String, Object>();
  private final Hashtable<String, Object> columnLocks = new Hashtable<String, Object>();
  private volatile long timestamp = System.currentTimeMillis();

  protected BaseMetadataProvider(DateContext context) {
    this.context = context;
  }

  public abstract void initialize() throws Exception;

  public abstract void registerTable(String catalog, String schema, String tableName, String tableType, String remarks)
      throws Exception;

  /** Forgets cached metadata; the timestamp tells readers it changed. */
  public void clearCache() throws Exception {
    timestamp = System.currentTimeMillis();
  }

  public void reset() throws Exception {
    clearCache();
  }

  public Object getTableLock(String catalog, String schema, String tableName, String comments) throws Exception {
    String key = CacheKeys.tableKey(catalog, schema, tableName);
    synchronized (tableLocks) {
      Object lock = tableLocks.get(key);
      if (lock == null) {
        lock = new Object();
        tableLocks.put(key, lock);
      }
      return lock;
    }
  }

  public Object getColumnLock(String catalog, String schema, String columnName, String comments) throws Exception {
    String key = CacheKeys.tableKey(catalog, schema, columnName);
    synchronized (columnLocks) {
      Object lock = columnLocks.get(key);
      if (lock == null) {
        lock = new Object();
        columnLocks.put(key, lock);
      }
      return lock;
    }
  }

  public long getTimestamp() {
    return timestamp;
  }
}
