package ZenteVan;

/** A select item computed by an operator expression (a + b, a || b), with an optional alias. */
public class CaseExpression extends BaseExpression {
  private final BinaryExpression expression;

  public CaseExpression(BinaryExpression expression) {
    this(null, expression);
  }

  public CaseExpression(String alias, BinaryExpression expression) {
    super(null, alias, alias != null);
    this.expression = expression;
  }

  /** The operator expression the item computes. */
  @Override
  public BinaryExpression getExpression() {
    return expression;
  }

  @Override
  public boolean isAggregate() {
    return expression.isAggregate();
  }

  @Override
  public boolean isConstant() {
    return expression.isConstant();
  }

  @Override
  public LiteralValue getValue() {
    return expression.getValue();
  }

  @Override
  public boolean isComplex(boolean ignorePrecedence) {
    return true;
  }

  @Override
  public String toSql() {
    return expression.toSql();
  }

  @Override
  public Object clone() {
    CaseExpression copy = new CaseExpression((BinaryExpression) expression.clone());
    copy.copyFrom(this);
    return copy;
  }
}
