package ZenteVan;

import java.util.ArrayList;
import java.util.HashMap;

/** The tables a query (or other statement) reads, with their columns, as the SchemaBuilder resolved them. */
class NodeResult {
  public final NodeResult parent;
  /** The columns of each table read, by its normalized name. */
  public HashMap<String, ColumnList2> tables = new HashMap<String, ColumnList2>();
  private final ArrayList<TableReference> references = new ArrayList<TableReference>();

  NodeResult(NodeResult parent) {
    this.parent = parent;
  }

  public void addTable(TableReference table) {
    references.add(table);
  }

  /** The resolved table a table name of the statement stands for (by the same entry, alias or name), or null. */
  public TableReference findTable(Command2 statement, ConnectionHandle2 tableName) {
    if (tableName == null) return null;
    ConnectionHandle2 target = statement == null ? null
        : statement.findTableReference(tableName.hasAlias() ? tableName.getAlias() : tableName.getName());
    for (TableReference ref : references) {
      if (ref.table == tableName || (target != null && ref.table == target)) return ref;
    }
    for (TableReference ref : references) {
      if (tableName.hasAlias() ? StringUtil.equalsIgnoreCase(tableName.getAlias(), ref.table.getAlias())
          : StringUtil.equalsIgnoreCase(tableName.getName(), ref.table.getName())) return ref;
    }
    return parent == null ? null : parent.findTable(statement, tableName);
  }

  public TableReference findTableForColumn(Command2 statement, String columnName) {
    return findTableForColumn(statement, columnName, false);
  }

  /** The resolved table that has the column (compared with its case when caseSensitive), or null. */
  public TableReference findTableForColumn(Command2 statement, String columnName, boolean caseSensitive) {
    if (columnName != null) {
      for (TableReference ref : references) {
        ColumnList2 columns = ref.table.getName() == null ? null : tables.get(StringUtil.normalizeName(ref.table.getName()));
        if (columns == null) continue;
        for (int i = 0; i < columns.getCount(); i++) {
          String name;
          try {
            name = columns.getColumnName(i);
          } catch (SqlException e) {
            continue;
          }
          if (caseSensitive ? columnName.equals(name) : columnName.equalsIgnoreCase(name)) return ref;
        }
      }
    }
    return parent == null ? null : parent.findTableForColumn(statement, columnName, caseSensitive);
  }
}
