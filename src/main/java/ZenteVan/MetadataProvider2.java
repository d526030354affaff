package ZenteVan;

/**
 * Looks up table and column metadata by catalog, schema and table name, throwing on lookup
 * failure.
 */
public interface MetadataProvider2 extends ConfigListener {
  /**
   * Gets the table information.
   *
   * @param category
   *          Category name.
   * @param schema
   *          Schema name.
   * @param tableName
   *          Table name.
   * @return The table information.
   */
  TableEntry getTableInfo(String category, String schema,
      String tableName) throws Exception;

  /**
   * Gets the column information for the given table.
   *
   * @param catalog
   *          The catalog name
   * @param schema
   *          The name of schema
   * @param tableName
   *          The table name
   * @return The column information
   */
  ColumnMetadata2[] getColumnInfos(String catalog,
      String schema, String tableName) throws Exception;
}
