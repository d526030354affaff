package ZenteVan;

import java.util.Hashtable;

/**
 * The columns of the tables of a query and the names they take in a cached result: apply() puts
 * those names in the query in place of the columns.
 */
public class ColumnRegistry
{
	private final Hashtable<String, String> aliases = new Hashtable<String, String>();
	private final Hashtable<String, String> tables = new Hashtable<String, String>();

	private static String key(String catalog, String schema, String table, String column)
	{
		return StringUtil.normalize(catalog + "." + schema + "." + table + "[" + column + "]");
	}

	public void register(String catalog, String schema, String table, String column)
	{
		tables.put(StringUtil.normalize(table) + "[" + StringUtil.normalize(column) + "]", key(catalog, schema, table, column));
	}

	public void registerAlias(String catalog, String schema, String table, String column, String alias)
	{
		aliases.put(key(catalog, schema, table, column), alias);
	}

	/** The name a column of the query takes, or null when it is not one registered. */
	private String aliasOf(ColumnRef c, RootNode root)
	{
		String table = null;
		if (c.getTable() != null)
		{
			table = c.getTable().getName();
			for (ConnectionHandle2 t : root.getTables())
			{
				if (StringUtil.equalsIgnoreCase(table, t.getAlias()))
					table = t.getName();
			}
		}
		else if (root.getTables().size() == 1)
			table = root.getTables().get(0).getName();
		if (table == null)
			return null;
		String k = tables.get(StringUtil.normalize(table) + "[" + StringUtil.normalize(c.getColumnName()) + "]");
		return k == null ? null : aliases.get(k);
	}

	/** Renames the registered columns of the query's select list to their names in the cache. */
	public void apply(QuerySource query)
	{
		RootNode root = query.getRoot();
		if (root == null)
			return;
		ExpressionList<BaseExpression> columns = root.getColumns();
		for (int i = 0; i < columns.size(); i++)
		{
			if (!(columns.get(i) instanceof ColumnRef))
				continue;
			ColumnRef c = (ColumnRef) columns.get(i);
			String alias = aliasOf(c, root);
			if (alias != null)
				columns.set(i, new ColumnRef(null, alias, c.getAlias()));
		}
	}
}
