package ZenteVan;

/** Replaces a function call the target SQL does not know by one it does. */
interface FunctionRewriter
{
	/** True when this rewriter replaces the expression. */
	boolean isResolvable(BaseExpression expression);

	/** The replacement of the expression. */
	BaseExpression resolve(BaseExpression expression) throws Exception;
}
