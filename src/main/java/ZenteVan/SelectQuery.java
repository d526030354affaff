package ZenteVan;

/** One entry of a select list as a dialect renders it: the expression and its alias. */
public class SelectQuery {
  private final Expression2 expression;
  private final String alias;

  public SelectQuery(Expression2 expression, String alias) {
    this.expression = expression;
    this.alias = alias;
  }

  public Expression2 getExpression() {
    return expression;
  }

  public String getAlias() {
    return alias;
  }

  @Override
  public String toString() {
    return alias == null ? expression.toSql() : expression.toSql() + " AS " + Serializer.quoteName(alias);
  }
}
