package ZenteVan;

/**
 * Tells the query visitors whether a table name stands for a common table expression of the
 * statements being visited (a WITH name of the statement in the visit context or of one around
 * it): such a table is not in the catalog, so its * is left as written.
 */
final class TableFilter
{
	private TableFilter()
	{
	}

	public static boolean matches(String tableName, CriteriaVisitor context)
	{
		if (tableName == null) return false;
		for (CriteriaVisitor c = context; c != null; c = c.getOuter())
		{
			if (!(c.getStatement() instanceof RootNode)) continue;
			for (ConnectionHandle2 cte : ((RootNode) c.getStatement()).getWith())
			{
				if (StringUtil.namesEqual(tableName, cte.getName())) return true;
			}
		}
		return false;
	}
}
