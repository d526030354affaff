package ZenteVan;

/**
 * A primary key column of a table: the table and the column's name and position in the key.
 */
public class PrimaryKeyInfo
{
	private final String tableName;
	private final String columnName;
	private final int keySequence;

	public PrimaryKeyInfo(String tableName, String columnName, int keySequence)
	{
		this.tableName = tableName;
		this.columnName = columnName;
		this.keySequence = keySequence;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getColumnName()
	{
		return columnName;
	}

	/** The 1-based position of the column in the key. */
	public int getKeySequence()
	{
		return keySequence;
	}
}
