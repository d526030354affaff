/*
 * Walks an expression tree through ExpressionRewriter3 and records whether it meets either of two
 * things. One is an unquoted, unqualified table name that ConditionBuilder treats as a system name
 * or variable; the other is a call to a function it treats as a system function. noMatches is true
 * only when neither was seen.
 */
package ZenteVan;

class ProbeFilter extends ExpressionRewriter3 {
	
	private boolean nameMatched = false;
	private boolean typeMatched = false;

	public boolean noMatches() {
		return !nameMatched && !typeMatched;
	}
	
	@Override
	protected ConnectionHandle2 visitTable(ConnectionHandle2 n) throws Exception {
		if (n != null && !n.isQuoted() && !n.isQualified()) {
			String name = n.getName();
			if (ConditionBuilder.isSystemName(name) || ConditionBuilder.isSystemVariable(name)) {
				
				nameMatched = true;
				// Returning early skips the superclass visit for this node.
				return n;
			}
		}
		return super.visitTable(n);
	}
	
	@Override
	protected BaseExpression rewriteNode(BaseExpression e) throws Exception {
		if (e instanceof FunctionCall && ConditionBuilder.isSystemFunction(((FunctionCall)e).getName())) {
			typeMatched = true;
			return e;
		}
		return super.rewriteNode(e);
	}
}
