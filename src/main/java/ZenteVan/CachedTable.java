package ZenteVan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A table the driver holds itself (a temporary table): its handle, its columns (made by CREATE
 * TABLE, or bound from the columns an INSERT names) and its rows (values by column name).
 */
public class CachedTable
{
	private final ConnectionHandle2 handle;
	private List<ColumnMetadata2> columns;
	private HashMap<String, Integer> columnMap;
	private final List<InsertedRow> rows = new ArrayList<InsertedRow>();
	private ArrayList<String> simpleColumns;

	/** A table with these columns (ColumnMetadata2), or with none yet when columns is null. */
	public CachedTable(ConnectionHandle2 handle, List columns)
	{
		this.handle = handle;
		if (columns != null)
		{
			for (Object column : columns)
				addColumn((ColumnMetadata2) column);
		}
	}

	public ConnectionHandle2 getHandle()
	{
		return handle;
	}

	/** The columns by lower-case name to their index, or null when the table has none yet. */
	public HashMap getColumnMap()
	{
		return columnMap;
	}

	/** Adds the column an expression names when the table does not have it yet. */
	public void bindColumn(BaseExpression column)
	{
		String name = column.getName();
		if (name == null || getColumnIndex(name) >= 0)
			return;
		addColumn(new ColumnMetadata2(getColumnCount(), handle == null ? null : handle.getCatalog(),
				handle == null ? null : handle.getSchema(), handle == null ? null : handle.getTable(), null, name, name,
				java.sql.Types.VARCHAR, 2000, 0, 0, false, false, false, true, false, false, false, "varchar", null, null));
	}

	public void setSimpleColumns(ArrayList<String> simpleColumns)
	{
		this.simpleColumns = simpleColumns;
	}

	public int getColumnCount()
	{
		return columns == null ? 0 : columns.size();
	}

	/** The index of the column of that name (ignoring case), or -1. */
	public int getColumnIndex(String name)
	{
		Integer index = columnMap == null || name == null ? null : columnMap.get(name.toLowerCase());
		return index == null ? -1 : index;
	}

	public ColumnMetadata2[] getColumnSchema()
	{
		return columns == null ? new ColumnMetadata2[0] : columns.toArray(new ColumnMetadata2[columns.size()]);
	}

	public List<InsertedRow> getRows()
	{
		return rows;
	}

	public void addRow(InsertedRow row)
	{
		rows.add(row);
	}

	public void clearRows()
	{
		rows.clear();
	}

	private void addColumn(ColumnMetadata2 column)
	{
		if (columns == null)
		{
			columns = new ArrayList<ColumnMetadata2>();
			columnMap = new HashMap<String, Integer>();
		}
		columnMap.put(column.getColumnName().toLowerCase(), columns.size());
		columns.add(column);
	}
}
