package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * A query: the select list, FROM entries (each with the joins that follow it), WHERE, GROUP BY,
 * HAVING, ORDER BY and LIMIT/OFFSET.
 */
public abstract class RootNode extends QueryNode {
  protected ExpressionList<BaseExpression> columns = new ExpressionList<BaseExpression>();
  protected ExpressionList<ConnectionHandle2> tables = new ExpressionList<ConnectionHandle2>();
  protected boolean distinct;
  protected Expression2 where;
  protected ExpressionList<Expression2> groupBy = new ExpressionList<Expression2>();
  protected Expression2 having;
  protected ExpressionList<OrderByItem> orderBy = new ExpressionList<OrderByItem>();
  protected Expression2 limit;
  protected Expression2 offset;
  protected ExpressionList<ConnectionHandle2> with = new ExpressionList<ConnectionHandle2>();

  protected RootNode(Object dialect) {
    super(dialect);
    this.type = StatementType.SELECT;
  }

  @Override
  public ExpressionList<BaseExpression> getColumns() {
    return columns;
  }

  public void setColumns(ExpressionList<BaseExpression> columns) {
    this.columns = columns == null ? new ExpressionList<BaseExpression>() : columns;
  }

  public ExpressionList<BaseExpression> getSelectItems() {
    return columns;
  }

  public void setSelectItems(ExpressionList<BaseExpression> items) {
    setColumns(items);
  }

  public ExpressionList<BaseExpression> getSelectList() {
    return columns;
  }

  /** The first FROM entry, or null for a query without FROM. */
  public ConnectionHandle2 getFrom() {
    return tables.isEmpty() ? null : tables.get(0);
  }

  public void setFrom(ConnectionHandle2 from) {
    tables.clear();
    if (from != null) tables.add(from);
    this.table = from;
  }

  @Override
  public ConnectionHandle2 getTable() {
    return getFrom();
  }

  @Override
  public void setTable(ConnectionHandle2 table) {
    setFrom(table);
  }

  /** The FROM entries as written, separated by commas. */
  public ExpressionList<ConnectionHandle2> getTables() {
    return tables;
  }

  public void addTable(ConnectionHandle2 t) {
    if (tables.isEmpty()) this.table = t;
    tables.add(t);
  }

  /** The joins that follow the FROM entries, in order. */
  public List<TableRef> getJoins() {
    List<TableRef> joins = new ArrayList<TableRef>();
    for (ConnectionHandle2 t : tables) {
      for (ConnectionHandle2 cur = t; cur != null && cur.getJoin() != null; cur = cur.getJoin().getTable()) {
        joins.add(cur.getJoin());
      }
    }
    return joins;
  }

  @Override
  public boolean hasJoin() {
    return !getJoins().isEmpty() || tables.size() > 1;
  }

  public boolean isDistinct() {
    return distinct;
  }

  public void setDistinct(boolean distinct) {
    this.distinct = distinct;
  }

  public Expression2 getWhere() {
    return where;
  }

  public Expression2 getCriteria() {
    return where;
  }

  public void setWhere(Expression2 where) {
    this.where = where;
  }

  public void setCriteria(Expression2 where) {
    this.where = where;
  }

  public ExpressionList<Expression2> getGroupBy() {
    return groupBy;
  }

  public void setGroupBy(ExpressionList<Expression2> groupBy) {
    this.groupBy = groupBy == null ? new ExpressionList<Expression2>() : groupBy;
  }

  public Expression2 getHaving() {
    return having;
  }

  public void setHaving(Expression2 having) {
    this.having = having;
  }

  public ExpressionList<OrderByItem> getOrderBy() {
    return orderBy;
  }

  public void setOrderBy(ExpressionList<OrderByItem> orderBy) {
    this.orderBy = orderBy == null ? new ExpressionList<OrderByItem>() : orderBy;
  }

  /** The ordering of the query's results (its ORDER BY). */
  public ExpressionList<OrderByItem> getResults() {
    return orderBy;
  }

  public void setResults(ExpressionList<OrderByItem> items) {
    setOrderBy(items);
  }

  public Expression2 getLimit() {
    return limit;
  }

  public void setLimit(Expression2 limit) {
    this.limit = limit;
  }

  public Expression2 getOffset() {
    return offset;
  }

  public void setOffset(Expression2 offset) {
    this.offset = offset;
  }

  /** The common table expressions of the query's WITH clause (each a subquery under its name); empty without one. */
  public ExpressionList<ConnectionHandle2> getWith() {
    return with;
  }

  /** True when the select list holds an aggregate or the query groups. */
  public boolean isAggregate() {
    if (!groupBy.isEmpty()) return true;
    for (BaseExpression c : columns) {
      if (c.isAggregate()) return true;
    }
    return false;
  }

  protected void writeTail(Serializer out) {
    if (!orderBy.isEmpty()) out.write(" ORDER BY ").write(orderBy.toSql());
    if (limit != null) out.write(" LIMIT ").write(limit);
    if (offset != null) out.write(" OFFSET ").write(offset);
  }

  @Override
  protected void copyFrom(Command2 source) {
    super.copyFrom(source);
    if (source instanceof RootNode) {
      RootNode s = (RootNode) source;
      columns = s.columns.deepCopy();
      tables = s.tables.deepCopy();
      distinct = s.distinct;
      where = s.where == null ? null : (Expression2) s.where.clone();
      groupBy = s.groupBy.deepCopy();
      having = s.having == null ? null : (Expression2) s.having.clone();
      orderBy = s.orderBy.deepCopy();
      limit = s.limit == null ? null : (Expression2) s.limit.clone();
      offset = s.offset == null ? null : (Expression2) s.offset.clone();
      with = s.with.deepCopy();
      table = getFrom();
    }
  }

  /** Whether the query names a column by a table prefix that none of its own tables has (an outer query's). */
  public boolean isCorrelated() {
    final java.util.Set<String> own = new java.util.HashSet<String>();
    for (ConnectionHandle2 t : getTables()) {
      if (t.getName() != null) own.add(t.getName().toLowerCase());
      if (t.getAlias() != null) own.add(t.getAlias().toLowerCase());
    }
    final boolean[] outer = { false };
    try {
      new ExpressionRewriter3() {
        @Override
        protected BaseExpression rewriteNode(BaseExpression e) throws Exception {
          if (e instanceof ColumnRef && ((ColumnRef) e).getPrefix() != null && !own.contains(((ColumnRef) e).getPrefix().toLowerCase()))
            outer[0] = true;
          return super.rewriteNode(e);
        }
      }.scan(this);
    } catch (Exception e) {
      return true;
    }
    return outer[0];
  }

  /** True when the select list holds a * or a table.* item. */
  public boolean isSelectStar() {
    for (BaseExpression c : columns) {
      if (c.isWildcard()) return true;
    }
    return false;
  }
}
