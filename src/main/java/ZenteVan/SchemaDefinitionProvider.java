package ZenteVan;

import cdata.jdbc.googlebigquery.ISchemaDefinition;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves the tables of an application's ISchemaDefinition to the connection (table names
 * matched ignoring case).
 */
public class SchemaDefinitionProvider implements SchemaProvider {
  private final ISchemaDefinition definition;

  public SchemaDefinitionProvider(ISchemaDefinition definition) {
    this.definition = definition;
  }

  @Override
  public String[] getTables() throws Exception {
    String[] tables = definition.getTables();
    return tables != null ? tables : new String[0];
  }

  @Override
  public Map<String, Integer> getColumns(String table) throws Exception {
    for (String t : getTables()) {
      if (t != null && t.equalsIgnoreCase(table)) {
        Map<String, Integer> columns = definition.getColumns(t);
        return columns != null ? columns : new LinkedHashMap<String, Integer>();
      }
    }
    return null;
  }
}
