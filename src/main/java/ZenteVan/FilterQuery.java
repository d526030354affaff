package ZenteVan;

/**
 * A query over a table built in code: a SELECT whose rows may be restricted to those whose columns
 * match the rows of a filter query (the columns the filter query selects, by name).
 */
public class FilterQuery extends SelectStatement {
  private RootNode filter;

  public FilterQuery(Object dialect) {
    super(dialect);
  }

  /** The table the query reads. */
  public ConnectionHandle2 getTarget() {
    return getFrom();
  }

  public void setTarget(ConnectionHandle2 table) {
    setFrom(table);
  }

  /** The query whose rows restrict this one's, or null. */
  public RootNode getFilter() {
    return filter;
  }

  public void setFilter(RootNode filter) {
    this.filter = filter;
  }

  public RootNode getSubquery() {
    return filter;
  }

  /** The condition the filter query puts on the rows: (c1, c2, ...) IN (filter query). */
  public Expression getFilterCondition() {
    if (filter == null || filter.getColumns().isEmpty()) return null;
    ExpressionList<Expression2> keys = new ExpressionList<Expression2>();
    for (BaseExpression column : filter.getColumns()) {
      keys.add(new ColumnRef(getFrom(), column.getAlias()));
    }
    Expression2 left = keys.size() == 1 ? keys.get(0) : new ArgumentList(keys);
    return new Comparison(left, FilterOperator.IN, new WrappedExpression(filter));
  }

  @Override
  public void serializeTo(Serializer out) throws Exception {
    Expression own = getFilterCondition();
    if (own == null) {
      super.serializeTo(out);
      return;
    }
    FilterQuery copy = (FilterQuery) clone();
    copy.filter = null;
    if (copy.getColumns().isEmpty()) copy.getColumns().add(new ConstantExpr());
    copy.setWhere(copy.getWhere() == null ? own : new OrCondition(own, LogicalOperator.And, copy.getWhere()));
    copy.serializeTo(out);
  }

  @Override
  protected void copyFrom(Command2 source) {
    super.copyFrom(source);
    if (source instanceof FilterQuery) {
      RootNode f = ((FilterQuery) source).filter;
      filter = f == null ? null : (RootNode) f.clone();
    }
  }

  @Override
  public Object clone() {
    FilterQuery copy = new FilterQuery(dialect);
    copy.copyFrom(this);
    return copy;
  }
}
