package ZenteVan;

/** A metadata provider that hands out the object to lock on while a column's metadata is read or written. */
public interface ColumnLockProvider {
  Object getColumnLock(String catalog, String schema, String columnName, String comments) throws Exception;
}
