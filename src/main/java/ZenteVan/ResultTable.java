package ZenteVan;

/** The rows of a result under other column metadata (the same number of columns, in the same order). */
public class ResultTable implements RowCursor
{
	private final ConnectionSettings2 connection;
	private final RowCursor rows;
	private final ColumnMetadata2[] columns;

	public ResultTable(ConnectionSettings2 connection, RowCursor rows, ColumnInfo[] columns)
	{
		this.connection = connection;
		this.rows = rows;
		this.columns = new ColumnMetadata2[columns.length];
		for (int i = 0; i < columns.length; i++)
			this.columns[i] = columns[i] instanceof ColumnMetadata2 ? (ColumnMetadata2) columns[i]
					: ColumnDescriptor2.create(i, columns[i].getTableName(), null, columns[i].getColumnName(), columns[i].getColumnName(), columns[i]);
	}

	@Override
	public ColumnMetadata2[] getColumnDefinitions() throws Exception
	{
		return columns;
	}

	@Override
	public int getColumnCount()
	{
		return columns.length;
	}

	@Override
	public boolean nextResult() throws Exception
	{
		return rows.nextResult();
	}

	@Override
	public boolean moveNext() throws Exception
	{
		return rows.moveNext();
	}

	@Override
	public boolean isRowSelected(int rowIdx) throws Exception
	{
		return rows.isRowSelected(rowIdx);
	}

	@Override
	public void reset() throws Exception
	{
		rows.reset();
	}

	@Override
	public Object getObject(int i) throws Exception
	{
		return rows.getObject(i);
	}

	@Override
	public Object getValueAt(int column, int type) throws Exception
	{
		return rows.getValueAt(column, type);
	}

	@Override
	public int getRowCount() throws Exception
	{
		return rows.getRowCount();
	}

	@Override
	public void addListener(ThrowingConsumer listener)
	{
		rows.addListener(listener);
	}

	@Override
	public int getUpdateCount() throws Exception
	{
		return rows.getUpdateCount();
	}

	@Override
	public void close() throws Exception
	{
		rows.close();
	}
}
