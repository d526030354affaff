package ZenteVan;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Builds the result of a statement the driver answers itself: the count of rows the statement
 * changed (no columns), or rows held in memory under the columns given.
 */
public class TaskRunner
{
	private final ConnectionSettings2 session;
	private int updateCount = -1;
	private ColumnInfo[] columns = new ColumnInfo[0];
	private final List<Object[]> rows = new ArrayList<Object[]>();

	/** A builder for a statement of the session (source: where the rows come from, if any). */
	public TaskRunner(ConnectionSettings2 session, Object source)
	{
		this.session = session;
	}

	/** The result is the count of rows changed. */
	public TaskRunner setUpdateCount(int count)
	{
		this.updateCount = count;
		return this;
	}

	public TaskRunner setAffectedRows(int count)
	{
		return setUpdateCount(count);
	}

	/** The result of a statement that returns only its result code. */
	public TaskRunner setResultCode(int code)
	{
		return setUpdateCount(code);
	}

	/** The result is these rows (each a Vector of the values, in column order). */
	public TaskRunner load(ColumnInfo[] columns, Vector<Vector> rows)
	{
		this.columns = columns != null ? columns : new ColumnInfo[0];
		this.rows.clear();
		if (rows != null)
		{
			for (Vector row : rows)
				this.rows.add(row.toArray());
		}
		return this;
	}

	public RowCursor getCursor()
	{
		return build();
	}

	public RowCursor createResult(ColumnInfo[] columns, Vector rows)
	{
		return load(columns, rows).build();
	}

	/** The result: the rows loaded, with the update count set (-1 when none). */
	public RowCursor build()
	{
		ColumnDescriptor2[] descriptors = new ColumnDescriptor2[columns.length];
		for (int i = 0; i < columns.length; i++)
		{
			ColumnInfo c = columns[i];
			descriptors[i] = ColumnDescriptor2.create(i, c.getTableName(), c.getDefaultValue(), c.getColumnName(),
					c.getCollation(), c);
		}
		final int count = updateCount;
		InMemoryResultSet result = new InMemoryResultSet(descriptors, TypeHandler.factory.create())
		{
			@Override
			public int getUpdateCount()
			{
				return count;
			}
		};
		for (Object[] row : rows)
			result.addRow(row);
		return result;
	}
}
