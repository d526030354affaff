package ZenteVan;

import java.util.Hashtable;

/**
 * The stage at the top of the query pipeline: it keeps the tables and columns the stages below it
 * listed, by catalog, schema, table and pattern, so that the planner's many metadata requests for
 * one statement reach BigQuery once. refresh() forgets them.
 */
public class TableMetadataReader extends AbstractMetadata
{
	private final Hashtable<String, TableEntry[]> tables = new Hashtable<String, TableEntry[]>();

	private final Hashtable<String, ColumnMetadata2[]> columns = new Hashtable<String, ColumnMetadata2[]>();

	public TableMetadataReader(TableMetadataSource settings, ColumnCatalog delegate)
	{
		super(settings, delegate);
	}

	@Override
	public TableEntry[] getTables(String catalog, String schema, String table, String[] types) throws Exception
	{
		String key = key(catalog, schema, table) + "|" + (types == null ? "" : String.join(",", types));
		TableEntry[] found = tables.get(key);
		if (found == null)
		{
			found = super.getTables(catalog, schema, table, types);
			tables.put(key, found);
		}
		return found;
	}

	@Override
	public ColumnMetadata2[] getColumns(String catalog, String schema, String table, String column) throws Exception
	{
		String key = key(catalog, schema, table) + "|" + StringUtil.ifEmpty(column, "");
		ColumnMetadata2[] found = columns.get(key);
		if (found == null)
		{
			found = super.getColumns(catalog, schema, table, column);
			columns.put(key, found);
		}
		return found;
	}

	@Override
	public void refresh() throws Exception
	{
		tables.clear();
		columns.clear();
		super.refresh();
	}

	private static String key(String catalog, String schema, String table)
	{
		return StringUtil.toLowerCase(StringUtil.ifEmpty(catalog, "")) + "|" + StringUtil.toLowerCase(StringUtil.ifEmpty(schema, ""))
				+ "|" + StringUtil.toLowerCase(StringUtil.ifEmpty(table, ""));
	}
}
