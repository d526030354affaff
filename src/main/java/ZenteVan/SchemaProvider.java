package ZenteVan;

import java.util.Map;

/**
 * Table definitions an application gives the connection (setSchemaDefinition) in place of
 * the ones read from the server.
 */
public interface SchemaProvider {
  /** The names of the tables defined. */
  String[] getTables() throws Exception;

  /** The columns of the table in order: each name with its java.sql.Types code; null when the table is not defined. */
  Map<String, Integer> getColumns(String table) throws Exception;
}
