package ZenteVan;

/** The join that follows a table in FROM: its kind, the joined table, and ON condition or USING columns. */
public class TableRef implements Cloneable {
  private final JoinType type;
  private final ConnectionHandle2 table;
  private final Expression condition;
  private final ExpressionList<String> using;
  private final String hint;

  public TableRef(JoinType type, ConnectionHandle2 table, Expression condition, ExpressionList<String> using, String hint) {
    this.type = type == null ? JoinType.INNER : type;
    this.table = table;
    this.condition = condition;
    this.using = using;
    this.hint = hint;
  }

  public TableRef(JoinType type, ConnectionHandle2 table, Expression condition, ExpressionList<String> using) {
    this(type, table, condition, using, null);
  }

  public TableRef(JoinType type, ConnectionHandle2 table, Expression condition) {
    this(type, table, condition, null, null);
  }

  public TableRef(ConnectionHandle2 table) {
    this(JoinType.CROSS, table, null, null, null);
  }

  public JoinType getType() {
    return type;
  }

  public JoinType getJoinType() {
    return type;
  }

  public ConnectionHandle2 getTable() {
    return table;
  }

  public ConnectionHandle2 getTarget() {
    return table;
  }

  public Expression getCondition() {
    return condition;
  }

  public ExpressionList<String> getUsing() {
    return using;
  }

  public String getHint() {
    return hint;
  }

  /** The join's keywords as SQL writes them. */
  public String getKeyword() {
    switch (type) {
      case LEFT: return "LEFT OUTER JOIN";
      case RIGHT: return "RIGHT OUTER JOIN";
      case FULL: return "FULL OUTER JOIN";
      case CROSS: return "CROSS JOIN";
      case NATURAL: return "NATURAL JOIN";
      case COMMA: return ",";
      case LEFT_SEMI: return "LEFT SEMI JOIN";
      case LEFT_ANTI: return "LEFT ANTI JOIN";
      default: return "INNER JOIN";
    }
  }

  public String toSql() {
    StringBuilder sb = new StringBuilder();
    sb.append(type == JoinType.COMMA ? ", " : " " + getKeyword() + " ");
    sb.append(table == null ? "" : table.toSql());
    if (condition != null) {
      sb.append(" ON ").append(condition.toSql());
    } else if (using != null && !using.isEmpty()) {
      sb.append(" USING (");
      for (int i = 0; i < using.size(); i++) {
        if (i > 0) sb.append(", ");
        sb.append(Serializer.quoteName(using.get(i)));
      }
      sb.append(")");
    }
    return sb.toString();
  }

  @Override
  public Object clone() {
    return new TableRef(type, table == null ? null : (ConnectionHandle2) table.clone(),
        condition == null ? null : (Expression) condition.clone(), using == null ? null : new ExpressionList<String>(using), hint);
  }

  @Override
  public String toString() {
    return toSql();
  }
}
