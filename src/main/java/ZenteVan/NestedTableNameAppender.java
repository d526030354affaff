package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * Qualifies an unqualified column reference of a query with the alias of the derived table of its
 * FROM clause (or of its joins) whose select list gives that column, when exactly one of them does.
 */
final class NestedTableNameAppender extends QueryVisitor
{
	public NestedTableNameAppender(QueryVisitor parent, List<Exception> errors)
	{
		super(parent, errors);
	}

	@Override
	public void visit(Command2 statement, CatalogProvider catalog, CriteriaVisitor context) throws Exception
	{
		RootNode query = enter(statement, RootNode.class, catalog, context);
		if (query == null) return;
		final List<ConnectionHandle2> derived = new ArrayList<ConnectionHandle2>();
		for (ConnectionHandle2 from : query.getTables())
		{
			for (ConnectionHandle2 t : from.getJoinedTables())
			{
				if (t.isSubquery() && t.hasAlias()) derived.add(t);
			}
		}
		if (derived.isEmpty()) return;

		final List<String> aliases = new ArrayList<String>();
		for (BaseExpression item : query.getColumns())
		{
			if (item.hasAlias()) aliases.add(item.getAlias());
		}

		new ExpressionRewriter3()
		{
			@Override
			protected BaseExpression rewriteNode(BaseExpression e) throws Exception
			{
				if (!clauseStack.empty() || !(e instanceof ColumnRef) || e.getTable() != null) return super.rewriteNode(e);
				ColumnRef column = (ColumnRef) e;
				if (currentClause != SqlClauseType.COLUMNS && currentClause != SqlClauseType.CRITERIA
					&& currentClause != SqlClauseType.TABLE && containsName(aliases, column.getColumnName())) return e;
				ConnectionHandle2 owner = null;
				for (ConnectionHandle2 t : derived)
				{
					if (exposes(t.getSubquery(), column.getColumnName()))
					{
						if (owner != null) return e;
						owner = t;
					}
				}
				if (owner == null) return e;
				return new ColumnRef(ConnectionHandle2.named(owner.getAlias()).build(), column.getColumnName(),
					column.hasAlias() ? column.getAlias() : null);
			}
		}.rewrite(statement, catalog, context);
	}

	private static boolean exposes(RootNode query, String name)
	{
		for (BaseExpression item : query.getColumns())
		{
			if (item.isWildcard()) continue;
			String exposed = item.hasAlias() ? item.getAlias() : item instanceof ColumnRef ? ((ColumnRef) item).getColumnName() : null;
			if (exposed != null && exposed.equalsIgnoreCase(name)) return true;
		}
		return false;
	}

	private static boolean containsName(List<String> names, String name)
	{
		for (String n : names)
		{
			if (n.equalsIgnoreCase(name)) return true;
		}
		return false;
	}
}
