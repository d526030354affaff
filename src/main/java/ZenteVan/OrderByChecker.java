package ZenteVan;

/**
 * Checks the ORDER BY of a query before it is rewritten: a string constant sorts nothing (it is the
 * same for every row) and is refused, and a number stands for a column of the select list by its
 * position, which must be there.
 */
final class OrderByChecker
{
	public void check(QuerySource query) throws Exception
	{
		RootNode root = query == null ? null : query.getRoot();
		if (root == null || root.getOrderBy() == null)
			return;
		ExpressionList<BaseExpression> columns = root.getColumns();
		boolean wildcard = false;
		if (columns != null)
		{
			for (BaseExpression column : columns)
				wildcard |= column.isWildcard();
		}
		for (OrderByItem item : root.getOrderBy())
		{
			Expression2 e = item.getExpression();
			while (e instanceof ParenExpr)
				e = ((ParenExpr) e).getInner();
			if (!(e instanceof Literal) || ((Literal) e).isParameter() || ((Literal) e).isNullLiteral())
				continue;
			LiteralValue value = ((Literal) e).getValue();
			if (value.isString())
				throw ErrorBuilder.create(ErrorCategory.SQL, "ORDER BY cannot sort by the string constant {0}.", e.toSql());
			if (value.isNumber() && columns != null && !wildcard)
			{
				int position = value.asInt(0);
				if (position < 1 || position > columns.size())
					throw ErrorBuilder.create(ErrorCategory.SQL, "The ORDER BY position {0} is not in the select list.", value.getText());
			}
		}
	}
}
