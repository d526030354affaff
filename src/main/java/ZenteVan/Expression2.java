package ZenteVan;

/** Base of every expression node of the query model. */
public abstract class Expression2 implements Cloneable {

  /** True when the expression holds an aggregate function (outside a subquery). */
  public boolean isAggregate() {
    return false;
  }

  /** The expression's constant value, or {@link LiteralValue#empty()} when it has none. */
  public LiteralValue getValue() {
    return LiteralValue.empty();
  }

  public LiteralValue getValue(boolean insertMode) {
    return getValue();
  }

  /** True when the expression needs no row to be evaluated. */
  public boolean isConstant() {
    return false;
  }

  /** True when the expression must be put in parentheses where it is used as an operand. */
  public boolean isComplex(boolean ignorePrecedence) {
    return false;
  }

  /** Copies the fields the base classes hold from {@code source}. */
  protected void copyFieldsFrom(Expression2 source) {
  }

  public void accept(ExpressionVisitor visitor) throws Exception {
    visitor.visit(this);
  }

  /** The expression as SQL text. */
  public String toSql() {
    return Serializer.toSql(this);
  }

  @Override
  public abstract Object clone();

  @Override
  public String toString() {
    return toSql();
  }
}
