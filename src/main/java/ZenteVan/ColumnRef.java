package ZenteVan;

/** A column named in a statement, with the table (or alias) that qualifies it, if any. */
public class ColumnRef extends BaseExpression {
  private final ConnectionHandle2 table;
  private final String columnName;

  public ColumnRef(String name) {
    this(null, name);
  }

  public ColumnRef(ConnectionHandle2 table, String name) {
    super(name, null, false);
    this.table = table;
    this.columnName = name;
  }

  public ColumnRef(ConnectionHandle2 table, String name, String alias) {
    super(name, alias, alias != null);
    this.table = table;
    this.columnName = name;
  }

  public String getColumnName() {
    return columnName;
  }

  /** The qualifier as written (the table's alias or name), or null. */
  public String getPrefix() {
    if (table == null) return null;
    return table.hasAlias() ? table.getAlias() : table.getName();
  }

  @Override
  public ConnectionHandle2 getTable() {
    return table;
  }

  @Override
  public boolean matchesName(String fullName) {
    if (fullName == null) return false;
    if (fullName.equalsIgnoreCase(columnName)) return true;
    return getPrefix() != null && fullName.equalsIgnoreCase(getPrefix() + "." + columnName);
  }

  @Override
  public String toSql() {
    String col = Serializer.quoteName(columnName);
    if (table == null) return col;
    if (table.hasAlias()) return Serializer.quoteName(table.getAlias()) + "." + col;
    return table.getQualifiedName() + "." + col;
  }

  @Override
  public Object clone() {
    ColumnRef copy = new ColumnRef(table, columnName);
    copy.copyFrom(this);
    return copy;
  }
}
