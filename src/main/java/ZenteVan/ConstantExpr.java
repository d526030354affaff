package ZenteVan;

/** The all-columns item of a select list: * or table.* */
public class ConstantExpr extends BaseExpression {
  private final ConnectionHandle2 table;

  public ConstantExpr() {
    this(null);
  }

  public ConstantExpr(ConnectionHandle2 table) {
    super("*", null, false);
    this.table = table;
  }

  @Override
  public ConnectionHandle2 getTable() {
    return table;
  }

  @Override
  public boolean isWildcard() {
    return true;
  }

  @Override
  public String toSql() {
    if (table == null) return "*";
    String prefix = table.hasAlias() ? Serializer.quoteName(table.getAlias()) : table.getQualifiedName();
    return prefix + ".*";
  }

  @Override
  public Object clone() {
    ConstantExpr copy = new ConstantExpr(table);
    copy.copyFrom(this);
    return copy;
  }
}
