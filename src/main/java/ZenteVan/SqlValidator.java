package ZenteVan;

/**
 * Checks the select list of a query before it runs: it must name at least one column, and a
 * grouped query cannot select * (its columns are not grouped).
 */
public class SqlValidator
{
	public void validate(QuerySource query) throws Exception
	{
		RootNode root = query == null ? null : query.getRoot();
		if (root == null || root.getColumns() == null)
			return;
		if (root.getColumns().size() == 0)
			throw ErrorBuilder.create(ErrorCategory.STMT, "The query selects no columns.");
		if (root.getGroupBy() != null && root.getGroupBy().size() > 0)
		{
			for (BaseExpression column : root.getColumns())
			{
				if (column.isWildcard())
					throw ErrorBuilder.create(ErrorCategory.STMT, "A query with GROUP BY cannot select {0}.", column.getText());
			}
		}
	}
}
