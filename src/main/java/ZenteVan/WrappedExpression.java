/*
 * Wraps a RootNode as an expression that is never aggregate and whose value is always the null
 * literal.
 */
package ZenteVan;

public final class WrappedExpression extends Expression2 {
	private final RootNode expression;

	public WrappedExpression(RootNode expression) {
		this.expression = expression;
	}

	public RootNode getExpression() {
		return expression;
	}

	@Override
	public boolean isAggregate() {
		return false;
	}

	@Override
	public LiteralValue getValue() {
		return LiteralValue.nullValue();
	}

	@Override
	protected void copyFieldsFrom(Expression2 source) {
	}

	@Override
	public Object clone() {
		// The copy wraps a clone of the node rather than the same node.
		return new WrappedExpression((RootNode) expression.clone());
	}
}
