package ZenteVan;

/** A SELECT query block. */
public class SelectFilter extends RootNode {

  public SelectFilter(Object dialect) {
    super(dialect);
  }

  /** Takes the FROM of the given query as this query's FROM. */
  public void setSource(QuerySource source) {
    Command2 statement = source == null ? null : source.getCommand();
    setFrom(statement instanceof RootNode ? ((RootNode) statement).getFrom() : null);
  }

  public ExpressionList<ConnectionHandle2> getSources() {
    return getTables();
  }

  public ExpressionList<ConnectionHandle2> getFromItems() {
    return getTables();
  }

  public void setGroupBy(ExpressionList<Expression2> groupBy, Expression2 having) {
    setGroupBy(groupBy);
    setHaving(having);
  }

  @Override
  public void serializeTo(Serializer out) throws Exception {
    out.write("SELECT ");
    if (distinct) out.write("DISTINCT ");
    for (int i = 0; i < columns.size(); i++) {
      if (i > 0) out.write(", ");
      out.write(columns.get(i).getText());
    }
    if (!tables.isEmpty()) {
      out.write(" FROM ");
      for (int i = 0; i < tables.size(); i++) {
        if (i > 0) out.write(", ");
        out.write(tables.get(i));
      }
    }
    if (where != null) out.write(" WHERE ").write(where);
    if (!groupBy.isEmpty()) out.write(" GROUP BY ").write(groupBy.toSql());
    if (having != null) out.write(" HAVING ").write(having);
    writeTail(out);
  }

  @Override
  public Object clone() {
    SelectFilter copy = new SelectFilter(dialect);
    copy.copyFrom(this);
    return copy;
  }
}
