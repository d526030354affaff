package ZenteVan;

/**
 * The store of a connection's catalog metadata (catalogs, schemas, indexes, keys, privileges and
 * metadata rows of the tables): read by the driver's metadata calls and filled by the set methods.
 */
public interface MetadataProvider {
  NamedChoice[] getCatalogs() throws Exception;

  Tuple[] getSchemas(String catalogName) throws Exception;

  IndexInfo[] getIndexes(String catalog, String schema, String tableName, String[] unique) throws Exception;

  ForeignKeyInfo[] getImportedKeys(String catalog, String schema, String tableName) throws Exception;

  ForeignKeyInfo[] getExportedKeys(String catalog, String schema, String tableName) throws Exception;

  ColumnMetadata2[] getKeyColumns(String catalog, String schema, String tableName) throws Exception;

  PrivilegeInfo[] getTablePrivileges(String catalog, String schema, String tableName) throws Exception;

  PrivilegeInfo[] getColumnPrivileges(String catalog, String schema, String tableName) throws Exception;

  MetadataRow[] getMetadataRows(String catalog, String schema, String tableName) throws Exception;

  void setCatalogs(NamedChoice[] objects) throws Exception;

  void setSchemas(String catalogName, Tuple[] objects) throws Exception;

  void setIndexes(String catalog, String schema, String tableName, String[] unique, IndexInfo[] indexes) throws Exception;

  void setImportedKeys(String catalog, String schema, String tableName, ForeignKeyInfo[] foreignKeys) throws Exception;

  void setExportedKeys(String catalog, String schema, String tableName, ForeignKeyInfo[] foreignKeys) throws Exception;

  void setKeyColumns(String catalog, String schema, String tableName, ColumnMetadata2[] columns) throws Exception;

  void setTablePrivileges(String catalog, String schema, String tableName, PrivilegeInfo[] accessLevels) throws Exception;

  void setColumnPrivileges(String catalog, String schema, String tableName, PrivilegeInfo[] accessLevels) throws Exception;

  void setMetadataRows(String catalog, String schema, String tableName, MetadataRow[] columns) throws Exception;
}
