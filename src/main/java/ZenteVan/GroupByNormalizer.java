package ZenteVan;

import java.util.List;

/**
 * Rewrites a GROUP BY whose only key is a constant that is not a column position (NULL, a string, a
 * boolean) in a select without aggregates: it puts every row in one group, which DISTINCT does for
 * such a select list (that can only hold constants then). With aggregates the GROUP BY is kept, as a
 * query without GROUP BY would yield one row even when no row is grouped.
 */
final class GroupByNormalizer extends QueryVisitor
{
	public GroupByNormalizer(QueryVisitor parent, List<Exception> errors)
	{
		super(parent, errors);
	}

	@Override
	public void visit(Command2 statement, CatalogProvider catalog, CriteriaVisitor context) throws Exception
	{
		SelectFilter select = enter(statement, SelectFilter.class, catalog, context);
		if (select == null || select.getGroupBy() == null || select.getGroupBy().size() != 1)
			return;
		if (!isEmptyKey(select.getGroupBy().get(0)))
			return;
		boolean aggregated = select.getHaving() != null;
		for (BaseExpression column : select.getColumns())
			aggregated |= column.isAggregate();
		if (aggregated)
			return;
		select.setDistinct(true);
		select.setGroupBy(new ExpressionList<Expression2>());
	}

	/** A key that is the same for every row and not a column position. */
	private static boolean isEmptyKey(Expression2 key)
	{
		while (key instanceof ParenExpr)
			key = ((ParenExpr) key).getInner();
		if (!(key instanceof Literal) || ((Literal) key).isParameter())
			return false;
		return !((Literal) key).getValue().isNumber();
	}
}
