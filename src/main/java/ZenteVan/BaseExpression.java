package ZenteVan;

/** An expression that can stand in a select list: it has a name and may have an alias. */
public abstract class BaseExpression extends Expression2 implements Marker3 {
  private String name;
  private String alias;
  private boolean withAlias;

  protected BaseExpression() {
    this(null, null, false);
  }

  protected BaseExpression(String name, String alias, boolean withAlias) {
    this.name = name;
    this.alias = alias;
    this.withAlias = withAlias && alias != null;
  }

  public String getName() {
    return name != null ? name : toSql();
  }

  protected void setName(String name) {
    this.name = name;
  }

  /** The alias, or the name when the item has none. */
  public String getAlias() {
    return withAlias ? alias : getName();
  }

  public boolean hasAlias() {
    return withAlias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
    this.withAlias = alias != null;
  }

  /** The item as written in SQL, with its alias. */
  public String getText() {
    return hasAlias() ? toSql() + " AS " + Serializer.quoteName(alias) : toSql();
  }

  /** The expression a named item stands for (a column's defining expression), or null. */
  public Expression2 getExpression() {
    return null;
  }

  /** The table the item belongs to, or null. */
  public ConnectionHandle2 getTable() {
    return null;
  }

  public String getTableName() {
    return getTable() == null ? null : getTable().getName();
  }

  public boolean isLiteral() {
    return false;
  }

  public boolean isNullLiteral() {
    return false;
  }

  public boolean isWildcard() {
    return false;
  }

  public boolean matchesName(String fullName) {
    return fullName != null && (fullName.equalsIgnoreCase(getName()) || fullName.equalsIgnoreCase(getAlias()));
  }

  /** Copies name and alias from {@code source}. */
  public void copyFrom(BaseExpression source) {
    this.name = source.name;
    this.alias = source.alias;
    this.withAlias = source.withAlias;
    copyFieldsFrom(source);
  }

  /** The column metadata bound to the item (e.g. its IsPseudoColumn mark), or null. */
  private ColumnInfo descriptor;

  public ColumnInfo getDescriptor() {
    return descriptor;
  }

  public void setDescriptor(ColumnInfo descriptor) {
    this.descriptor = descriptor;
  }
}
