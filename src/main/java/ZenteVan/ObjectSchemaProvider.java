package ZenteVan;

import cdata.jdbc.googlebigquery.ISchemaDefinition;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves table definitions given as a plain object: an ISchemaDefinition, or a Map from each
 * table name to a Map from its column names to their java.sql.Types codes.
 */
public class ObjectSchemaProvider extends SchemaDefinitionProvider {

  public ObjectSchemaProvider(Object schema) {
    super(toDefinition(schema));
  }

  private static ISchemaDefinition toDefinition(Object schema) {
    if (schema instanceof ISchemaDefinition) {
      return (ISchemaDefinition) schema;
    }
    if (!(schema instanceof Map)) {
      throw new IllegalArgumentException("The schema definition must be an ISchemaDefinition or a Map of tables to their columns.");
    }
    final Map<String, Map<String, Integer>> tables = new LinkedHashMap<String, Map<String, Integer>>();
    for (Map.Entry<?, ?> table : ((Map<?, ?>) schema).entrySet()) {
      Map<String, Integer> columns = new LinkedHashMap<String, Integer>();
      if (table.getValue() instanceof Map) {
        for (Map.Entry<?, ?> column : ((Map<?, ?>) table.getValue()).entrySet()) {
          columns.put(String.valueOf(column.getKey()),
              column.getValue() instanceof Number ? ((Number) column.getValue()).intValue() : null);
        }
      }
      tables.put(String.valueOf(table.getKey()), columns);
    }
    return new ISchemaDefinition() {
      @Override
      public String[] getTables() {
        return tables.keySet().toArray(new String[tables.size()]);
      }

      @Override
      public Map<String, Integer> getColumns(String table) {
        return tables.get(table);
      }
    };
  }
}
