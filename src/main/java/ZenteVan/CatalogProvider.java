package ZenteVan;

/**
 * The catalog the query engine resolves names against while it rewrites a query: the columns
 * of a table, and the tables and views matching a catalog, schema and name (null for any).
 */
public interface CatalogProvider
{
	ColumnMetadata2[] getColumns(String catalog, String schema, String table) throws Exception;

	TableEntry[] getTables(String catalog, String schema, String table) throws Exception;

	TableEntry[] getViews(String catalog, String schema, String table) throws Exception;

	/** The tables of that name with their metadata (properties). */
	default TableEntry[] getTableMetadata(String catalog, String schema, String table) throws Exception
	{
		return getTables(catalog, schema, table);
	}

	/** The tables whose name is exactly name (the schema and catalog given or any). */
	default TableEntry[] findExact(String schema, String catalog, String name) throws Exception
	{
		return find(schema, catalog, name, true);
	}

	/** The tables whose name is name ignoring case (the schema and catalog given or any). */
	default TableEntry[] findFallback(String schema, String catalog, String name) throws Exception
	{
		return find(schema, catalog, name, false);
	}

	private TableEntry[] find(String schema, String catalog, String name, boolean exact) throws Exception
	{
		java.util.List<TableEntry> found = new java.util.ArrayList<TableEntry>();
		TableEntry[] entries = getTables(catalog, schema, null);
		if (entries != null)
		{
			for (TableEntry e : entries)
			{
				if (e.getName() != null && (exact ? e.getName().equals(name) : e.getName().equalsIgnoreCase(name)))
					found.add(e);
			}
		}
		return found.toArray(new TableEntry[found.size()]);
	}
}
