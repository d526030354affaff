package ZenteVan;

/** An expression written between parentheses. */
public class ParenExpr extends Expression {
  private final Expression2 inner;

  public ParenExpr(Expression2 inner) {
    super();
    this.inner = inner;
  }

  public Expression2 getInner() {
    return inner;
  }

  @Override
  public boolean isAggregate() {
    return inner != null && inner.isAggregate();
  }

  @Override
  public boolean isConstant() {
    return inner != null && inner.isConstant();
  }

  @Override
  public LiteralValue getValue() {
    return inner == null ? LiteralValue.empty() : inner.getValue();
  }

  @Override
  public String toSql() {
    return "(" + (inner == null ? "" : inner.toSql()) + ")";
  }

  @Override
  public Object clone() {
    ParenExpr copy = new ParenExpr(inner == null ? null : (Expression2) inner.clone());
    copy.copyFrom(this);
    return copy;
  }
}
