package ZenteVan;

/** operand operator ANY|SOME|ALL (subquery). */
public class QuantifiedComparison extends Comparison {
  private final boolean all;
  private final RootNode subquery;

  public QuantifiedComparison(Expression2 operand, FilterOperator operator, boolean all, RootNode subquery) {
    super(operand, operator, new WrappedExpression(subquery));
    this.all = all;
    this.subquery = subquery;
  }

  /** True for ALL, false for ANY/SOME. */
  public boolean isAll() {
    return all;
  }

  public Expression2 getOperand() {
    return getLeft();
  }

  public RootNode getSubquery() {
    return subquery;
  }

  @Override
  public String toSql() {
    return getLeft().toSql() + " " + getOperatorText() + (all ? " ALL (" : " ANY (") + subquery.toSql() + ")";
  }

  @Override
  public Object clone() {
    QuantifiedComparison copy = new QuantifiedComparison((Expression2) getLeft().clone(), getOperator(), all,
        (RootNode) subquery.clone());
    copy.copyFrom(this);
    return copy;
  }
}
