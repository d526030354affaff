/*
 * Rule pass that accepts only nodes that are selectable tables and handles each accepted node by
 * running a new FilterVisitor rewrite over it with the pass's context.
 */
package ZenteVan;

import java.util.List;

final class ColumnCollectorPass extends QueryRuleBase
{
	public ColumnCollectorPass(CatalogProvider c,
		List<Exception> errors, RuleType ruleType)
	{
		super(ruleType, c, errors);
	}

	@Override
	public void handle(Command2 op, CriteriaVisitor cx)
	{
		new FilterVisitor(null, errors).rewrite(op, context, cx);
		return;
	}

	@Override
	protected boolean accepts(Command2 node)
	{
		if (this.isSelectableTable(node))
			return true;
		return false;
	}
}
