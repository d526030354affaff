package ZenteVan;

/** One item of ORDER BY: the expression, its direction, where NULLs go and an optional collation. */
public class OrderByItem implements Cloneable {
  private final Expression2 expression;
  private final boolean descending;
  private final String nullOrdering;
  private final String collation;

  public OrderByItem(Expression2 expression, boolean descending) {
    this(expression, descending, null, null);
  }

  /** @param nullOrdering "FIRST", "LAST" or null when not given */
  public OrderByItem(Expression2 expression, boolean descending, String nullOrdering, String collation) {
    this.expression = expression;
    this.descending = descending;
    this.nullOrdering = nullOrdering;
    this.collation = collation;
  }

  public Expression2 getExpression() {
    return expression;
  }

  public boolean isDescending() {
    return descending;
  }

  public boolean getDirection() {
    return descending;
  }

  public String getNullOrdering() {
    return nullOrdering;
  }

  public String getNullOrder() {
    return nullOrdering;
  }

  public String getCollation() {
    return collation;
  }

  public String toSql() {
    StringBuilder sb = new StringBuilder(expression.toSql());
    if (collation != null) sb.append(" COLLATE ").append(collation);
    sb.append(descending ? " DESC" : " ASC");
    if (nullOrdering != null) sb.append(" NULLS ").append(nullOrdering);
    return sb.toString();
  }

  @Override
  public Object clone() {
    return new OrderByItem((Expression2) expression.clone(), descending, nullOrdering, collation);
  }

  @Override
  public String toString() {
    return toSql();
  }
}
