package ZenteVan;

/**
 * A row of a metadata list (a column of a table): where it is, by catalog, schema, table and
 * column name. a(), c(), d() and f() give those parts, the key parts rows are ordered by
 * (MetadataKeyComparator).
 */
public class MetadataRow
{
	private final String catalog;
	private final String schema;
	private final String table;
	private final String column;

	public MetadataRow(String catalog, String schema, String table, String column)
	{
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.column = column;
	}

	/** The catalog name. */
	public String a()
	{
		return catalog;
	}

	/** The schema name. */
	public String c()
	{
		return schema;
	}

	/** The table name. */
	public String d()
	{
		return table;
	}

	/** The column name. */
	public String f()
	{
		return column;
	}
}
