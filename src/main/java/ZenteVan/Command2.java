package ZenteVan;

/** Base of every statement of the query model: its kind, the table it works on, its text and the dialect (an AbstractExpressionVisitor, opaque to the model) that parsed it. */
public abstract class Command2 implements Cloneable {
  protected Object dialect;
  protected ConnectionHandle2 table;
  protected StatementType type = StatementType.UNKNOWN;
  protected String text;

  protected Command2(Object dialect) {
    this.dialect = dialect;
  }

  public Object getDialect() {
    return dialect;
  }

  public void setDialect(Object dialect) {
    this.dialect = dialect;
  }

  public StatementType getType() {
    return type;
  }

  public StatementType getStatementType() {
    return type;
  }

  public void setType(StatementType type) {
    this.type = type;
  }

  /** The table the statement reads or changes (for a SELECT, its first FROM entry). */
  public ConnectionHandle2 getTable() {
    return table;
  }

  public void setTable(ConnectionHandle2 table) {
    this.table = table;
  }

  public String getTableName() {
    return table == null ? null : table.getName();
  }

  public boolean hasJoin() {
    return table != null && table.hasJoin();
  }

  /** For EXEC and CALL: the procedure; null for other statements. */
  public ConnectionHandle2 getProcedureName() {
    return type == StatementType.EXEC || type == StatementType.CALL || type == StatementType.SP ? table : null;
  }

  /** The arguments of a procedure call; empty for other statements. */
  public ExpressionList<Expression2> getArguments() {
    return new ExpressionList<Expression2>();
  }

  /** The statement's SQL as it was parsed (null for a statement built in code). */
  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void accept(StatementVisitor visitor) throws Exception {
    visitor.visit(this);
  }

  /** Writes the statement as SQL. */
  public void serializeTo(Serializer out) throws Exception {
    out.write(text == null ? "" : text);
  }

  public String toSql() {
    Serializer out = new Serializer();
    try {
      serializeTo(out);
    } catch (Exception e) {
      return text;
    }
    return out.toString();
  }

  protected void copyFrom(Command2 source) {
    this.dialect = source.dialect;
    this.table = source.table == null ? null : (ConnectionHandle2) source.table.clone();
    this.type = source.type;
    this.text = source.text;
  }

  @Override
  public abstract Object clone();

  @Override
  public String toString() {
    return toSql();
  }

  /** The table of the statement (a FROM entry or one joined to it) with that alias, else with that name; null when none has. */
  public ConnectionHandle2 findTableReference(String name) {
    if (name == null) return null;
    java.util.List<ConnectionHandle2> all = new java.util.ArrayList<ConnectionHandle2>();
    if (this instanceof RootNode) {
      for (ConnectionHandle2 entry : ((RootNode) this).getTables()) all.addAll(entry.getJoinedTables());
    } else if (getTable() != null) {
      all.addAll(getTable().getJoinedTables());
    }
    for (ConnectionHandle2 t : all) {
      if (t.hasAlias() && name.equalsIgnoreCase(t.getAlias())) return t;
    }
    for (ConnectionHandle2 t : all) {
      if (name.equalsIgnoreCase(t.getName())) return t;
    }
    return null;
  }
}
