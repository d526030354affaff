package ZenteVan;

/** ARRAY(subquery): the rows of a subquery as one array value, as a select item that may have an alias. */
public class ArrayExpression extends BaseExpression {
  private final WrappedExpression expression;

  public ArrayExpression(String alias, WrappedExpression expression) {
    super(null, alias, alias != null);
    this.expression = expression;
  }

  /** The subquery. */
  @Override
  public WrappedExpression getExpression() {
    return expression;
  }

  @Override
  public String toSql() {
    return "ARRAY" + expression.toSql();
  }

  @Override
  public Object clone() {
    ArrayExpression copy = new ArrayExpression(null, (WrappedExpression) expression.clone());
    copy.copyFrom(this);
    return copy;
  }
}
