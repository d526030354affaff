package ZenteVan;

/**
 * Table definitions an application gives the connection (setSchemaDefinition) in place of
 * the ones read from the server.
 */
public interface SchemaProvider {
  /** The names of the tables defined. */
  String[] getTables() throws Exception;

  /** The columns of the table, in order; null when the table is not defined. */
  ColumnInfo[] getColumns(String table) throws Exception;
}
