package ZenteVan;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Qualifies the unqualified column references and the * of a top-level query that reads a single
 * table with that table (its alias when it has one). Names that are aliases of the select list
 * are left as they are where they may stand for the alias (GROUP BY, HAVING, ORDER BY).
 */
final class TableNameResolver extends QueryVisitor
{
	public TableNameResolver(QueryVisitor parent, List<Exception> errors)
	{
		super(parent, errors);
	}

	@Override
	public void visit(Command2 statement, CatalogProvider catalog, CriteriaVisitor context) throws Exception
	{
		if (context != null && context.isNested()) return;
		if (statement instanceof SchemaRefNode)
		{
			visit(((SchemaRefNode) statement).getLeft(), catalog, context);
			visit(((SchemaRefNode) statement).getRight(), catalog, context);
			return;
		}
		if (!(statement instanceof RootNode)) return;
		RootNode query = (RootNode) statement;
		if (query.getTables().size() != 1) return;
		ConnectionHandle2 table = query.getFrom();
		if (table.hasJoin() || table.isNested() || (table.isSubquery() && !table.hasAlias())) return;
		ConnectionHandle2 qualifier = table.hasAlias() ? ConnectionHandle2.named(table.getAlias()).build()
			: ConnectionHandle2.builder(table.getCatalog(), table.getSchema(), table.getName()).build();

		final Set<String> aliases = new HashSet<String>();
		for (BaseExpression item : query.getColumns())
		{
			if (item.hasAlias()) aliases.add(item.getAlias().toLowerCase(Locale.ROOT));
		}
		new Qualifier(qualifier, aliases).rewrite(statement, catalog, context);
	}

	/** Rewrites the column references of the query's own clauses (not those of nested queries). */
	private static final class Qualifier extends ExpressionRewriter3
	{
		private final ConnectionHandle2 table;
		private final Set<String> aliases;

		Qualifier(ConnectionHandle2 table, Set<String> aliases)
		{
			this.table = table;
			this.aliases = aliases;
		}

		@Override
		protected BaseExpression rewriteNode(BaseExpression e) throws Exception
		{
			if (!clauseStack.empty()) return e;
			if (e instanceof ConstantExpr && e.getTable() == null)
			{
				return new ConstantExpr(table);
			}
			if (e instanceof ColumnRef && e.getTable() == null)
			{
				ColumnRef column = (ColumnRef) e;
				boolean mayBeAlias = currentClause == SqlClauseType.GROUPBY || currentClause == SqlClauseType.HAVING
					|| currentClause == SqlClauseType.ORDERBY;
				if (mayBeAlias && aliases.contains(column.getColumnName().toLowerCase(Locale.ROOT))) return e;
				return new ColumnRef(table, column.getColumnName(), column.hasAlias() ? column.getAlias() : null);
			}
			return super.rewriteNode(e);
		}

		@Override
		protected ConnectionHandle2 visitTable(ConnectionHandle2 t) throws Exception
		{
			return t;
		}
	}
}
