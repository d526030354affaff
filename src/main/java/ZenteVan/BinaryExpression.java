package ZenteVan;

/** left operator right, for the arithmetic and string operators (+, -, *, /, %, ||, &, |, ^). */
public class BinaryExpression extends FunctionCall {
  private final BinaryOperator operator;

  public BinaryExpression(BinaryOperator operator, Expression2 left, Expression2 right) {
    super(operator.getSymbol(), ExpressionList.of(left, right));
    this.operator = operator;
  }

  public BinaryOperator getOperator() {
    return operator;
  }

  public String getOperatorText() {
    return operator.getSymbol();
  }

  public Expression2 getLeft() {
    return getArguments().get(0);
  }

  public Expression2 getRight() {
    return getArguments().get(1);
  }

  @Override
  public Form getForm() {
    return Form.INFIX;
  }

  @Override
  public boolean isAggregate() {
    return (getLeft() != null && getLeft().isAggregate()) || (getRight() != null && getRight().isAggregate());
  }

  @Override
  public boolean isConstant() {
    return getLeft() != null && getLeft().isConstant() && getRight() != null && getRight().isConstant();
  }

  @Override
  public boolean isComplex(boolean ignorePrecedence) {
    return true;
  }

  private static String operand(Expression2 e) {
    return e.isComplex(false) ? "(" + e.toSql() + ")" : e.toSql();
  }

  @Override
  public String toSql() {
    return operand(getLeft()) + " " + operator.getSymbol() + " " + operand(getRight());
  }

  @Override
  public Object clone() {
    BinaryExpression copy = new BinaryExpression(operator, (Expression2) getLeft().clone(), (Expression2) getRight().clone());
    copy.copyFrom(this);
    return copy;
  }
}
