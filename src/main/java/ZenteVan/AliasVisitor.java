package ZenteVan;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Gives the derived tables of FROM and of the joins that have no alias one of their own (anon0, anon1, ...). */
final class AliasVisitor extends QueryVisitor
{
	public AliasVisitor(QueryVisitor parent, List<Exception> errors)
	{
		super(parent, errors);
	}

	@Override
	public void visit(Command2 statement, CatalogProvider catalog, CriteriaVisitor context) throws Exception
	{
		RootNode query = enter(statement, RootNode.class, catalog, context);
		if (query == null) return;
		Set<String> used = new HashSet<String>();
		for (ConnectionHandle2 from : query.getTables())
		{
			for (ConnectionHandle2 t : from.getJoinedTables())
			{
				used.add(key(t.hasAlias() ? t.getAlias() : t.getName()));
			}
		}
		int[] counter = { 0 };
		ExpressionList<ConnectionHandle2> tables = query.getTables();
		for (int i = 0; i < tables.size(); i++)
		{
			tables.set(i, name(tables.get(i), used, counter));
		}
	}

	private static ConnectionHandle2 name(ConnectionHandle2 table, Set<String> used, int[] counter)
	{
		ConnectionHandle2.Builder b = null;
		if (!table.hasAlias() && table.isSubquery())
		{
			String alias;
			do
			{
				alias = "anon" + counter[0]++;
			}
			while (!used.add(key(alias)));
			b = table.toBuilder().alias(alias);
		}
		TableRef join = table.getJoin();
		ConnectionHandle2 rest = join == null ? null : name(join.getTable(), used, counter);
		if (join != null && rest != join.getTable())
		{
			if (b == null) b = table.toBuilder();
			b.join(new TableRef(join.getType(), rest, join.getCondition(), join.getUsing(), join.getHint()));
		}
		return b == null ? table : b.build();
	}

	private static String key(String name)
	{
		return name == null ? "" : name.toLowerCase(Locale.ROOT);
	}
}
