package ZenteVan;

/** Two conditions joined by AND or OR. */
public class OrCondition extends Expression {
  private final Expression2 left;
  private final boolean and;
  private final Expression2 right;

  public OrCondition(Expression2 left, boolean and, Expression2 right) {
    super();
    this.left = left;
    this.and = and;
    this.right = right;
  }

  public OrCondition(Expression2 left, LogicalOperator operator, Expression2 right) {
    this(left, operator == LogicalOperator.And, right);
  }

  public Expression2 getLeft() {
    return left;
  }

  public Expression2 getRight() {
    return right;
  }

  public boolean isAnd() {
    return and;
  }

  public boolean isOr() {
    return !and;
  }

  public LogicalOperator getOperator() {
    return and ? LogicalOperator.And : LogicalOperator.Or;
  }

  public String getOperatorText() {
    return and ? "AND" : "OR";
  }

  @Override
  public boolean isAggregate() {
    return left.isAggregate() || right.isAggregate();
  }

  @Override
  public boolean isComplex(boolean ignorePrecedence) {
    return true;
  }

  private String side(Expression2 e) {
    // an OR inside an AND needs its parentheses
    if (and && e instanceof OrCondition && ((OrCondition) e).isOr()) return "(" + e.toSql() + ")";
    return e.toSql();
  }

  @Override
  public String toSql() {
    return side(left) + " " + getOperatorText() + " " + side(right);
  }

  @Override
  public Object clone() {
    OrCondition copy = new OrCondition((Expression2) left.clone(), and, (Expression2) right.clone());
    copy.copyFrom(this);
    return copy;
  }
}
