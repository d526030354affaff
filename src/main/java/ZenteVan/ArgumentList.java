package ZenteVan;

/** A parenthesized list of expressions: the right side of IN (a, b, c), a row value, a VALUES row. */
public class ArgumentList extends FunctionCall {

  public ArgumentList(Expression2[] items) {
    super("", ExpressionList.of(items));
  }

  public ArgumentList(ExpressionList<? extends Expression2> items) {
    super("", items);
  }

  /** The expressions of the list, in order. */
  public Expression2[] getItems() {
    return getArguments().toArray(new Expression2[0]);
  }

  @Override
  public Form getForm() {
    return Form.LIST;
  }

  @Override
  public boolean isAggregate() {
    for (Expression2 e : getArguments()) {
      if (e != null && e.isAggregate()) return true;
    }
    return false;
  }

  @Override
  public boolean isConstant() {
    for (Expression2 e : getArguments()) {
      if (e == null || !e.isConstant()) return false;
    }
    return true;
  }

  @Override
  public boolean isComplex(boolean ignorePrecedence) {
    return false;
  }

  @Override
  public String toSql() {
    ExpressionList<Expression2> items = getArguments();
    if (items.size() == 1 && items.get(0) instanceof WrappedExpression) return items.get(0).toSql();
    return "(" + items.toSql() + ")";
  }

  @Override
  public Object clone() {
    ArgumentList copy = new ArgumentList(getArguments().deepCopy());
    copy.copyFrom(this);
    return copy;
  }
}
