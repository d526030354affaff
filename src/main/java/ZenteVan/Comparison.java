package ZenteVan;

/** left operator right: =, <>, <, <=, >, >=, LIKE, IN, IS [NOT], IS [NOT] DISTINCT FROM. */
public class Comparison extends Expression {
  private final Expression2 left;
  private final FilterOperator operator;
  private final Expression2 right;

  public Comparison(Expression2 left, FilterOperator operator, Expression2 right) {
    super();
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public Expression2 getLeft() {
    return left;
  }

  public Expression2 getRight() {
    return right;
  }

  public FilterOperator getOperator() {
    return operator;
  }

  /** The operator as SQL writes it. */
  public String getOperatorText() {
    return textOf(operator);
  }

  public static String textOf(FilterOperator op) {
    switch (op) {
      case EQUAL: return "=";
      case BIGGER_EQUAL: return ">=";
      case BIGGER: return ">";
      case SMALLER_EQUAL: return "<=";
      case SMALLER: return "<";
      case NOT_EQUAL: return "<>";
      case IS_NOT: return "IS NOT";
      case IS: return "IS";
      case LIKE: return "LIKE";
      case IN: return "IN";
      case NOT_IN: return "NOT IN";
      case CONTAINS: return "CONTAINS";
      case DISTINCT_FROM: return "IS DISTINCT FROM";
      case NOT_DISTINCT_FROM: return "IS NOT DISTINCT FROM";
      default: return op.name();
    }
  }

  @Override
  public boolean isAggregate() {
    return (left != null && left.isAggregate()) || (right != null && right.isAggregate());
  }

  @Override
  public boolean isComplex(boolean ignorePrecedence) {
    return true;
  }

  @Override
  public String toSql() {
    String r = right == null ? "" : right.toSql();
    if ((operator == FilterOperator.IN || operator == FilterOperator.NOT_IN) && !r.startsWith("(")) {
      r = "(" + r + ")";
    }
    return (left == null ? "" : left.toSql()) + " " + getOperatorText() + " " + r;
  }

  @Override
  public Object clone() {
    Comparison copy = new Comparison(left == null ? null : (Expression2) left.clone(), operator,
        right == null ? null : (Expression2) right.clone());
    copy.copyFrom(this);
    return copy;
  }

  /** The comparison that is always true (1 = 1): it stands for a condition that drops out of the filter. */
  public static final Comparison DUMMY = new Comparison(new Literal(LiteralValue.ofNumber("1")), FilterOperator.EQUAL,
      new Literal(LiteralValue.ofNumber("1")));
}
