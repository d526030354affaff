package ZenteVan;

/** The columns of a table, found by name (ignoring case). */
public class ColumnList implements MetadataSource
{
	private final ColumnInfo[] columns;

	public ColumnList(ColumnInfo[] columns)
	{
		this.columns = columns != null ? columns : new ColumnInfo[0];
	}

	public ColumnInfo[] getItems()
	{
		return columns;
	}

	public boolean hasColumnNamed(String name)
	{
		return find(name) != null;
	}

	public ColumnInfo getColumnByName(String name) throws SqlException
	{
		ColumnInfo column = find(name);
		if (column == null)
			throw new SqlException("ColumnList", "Invalid column name '" + name + "'.");
		return column;
	}

	private ColumnInfo find(String name)
	{
		for (ColumnInfo c : columns)
		{
			if (c != null && c.getColumnName() != null && c.getColumnName().equalsIgnoreCase(name))
				return c;
		}
		return null;
	}

	/** The column of the table that the record names, or null. */
	public ColumnInfo columnFor(AuditRecord column)
	{
		return find(column.getColumnName());
	}
}
