package ZenteVan;

import cdata.jdbc.googlebigquery.ISchemaDefinition;

import java.sql.Types;
import java.util.List;
import java.util.Map;

/**
 * Serves the tables of an application's ISchemaDefinition to the connection.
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
  public ColumnInfo[] getColumns(String table) throws Exception {
    String name = null;
    for (String t : getTables()) {
      if (t != null && t.equalsIgnoreCase(table)) {
        name = t;
        break;
      }
    }
    if (name == null) {
      return null;
    }
    Map<String, Integer> columns = definition.getColumns(name);
    if (columns == null) {
      return new ColumnInfo[0];
    }
    ColumnInfo[] result = new ColumnInfo[columns.size()];
    int i = 0;
    for (Map.Entry<String, Integer> column : columns.entrySet()) {
      int type = column.getValue() != null ? column.getValue() : Types.VARCHAR;
      int size = (type == Types.VARCHAR || type == Types.CHAR || type == Types.LONGVARCHAR) ? 2000 : 0;
      result[i++] = new ColumnInfo(type, "", "", name, column.getKey(), size, 0, 10,
          1, 0, false, false, false, false, false, false, false,
          SqlTypes.getTypeName(type), null, (List<String>) null);
    }
    return result;
  }
}
