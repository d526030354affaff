package ZenteVan;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A forward cursor over the rows of an in-memory table (TableStore.read): before the first row
 * until next() is called; values by 0-based column index.
 */
public class ResultCursor
{
	private final ColumnInfo[] columns;
	private final List<Vector> rows;
	private int position = -1;

	// what readBytes has handed out of the current row's column so far
	private int bytesColumn = -1;
	private int bytesOffset;

	public ResultCursor(ColumnInfo[] columns, List<Vector> rows)
	{
		this.columns = columns;
		this.rows = rows;
	}

	/** Moves to the next row; false after the last. */
	public boolean next()
	{
		if (position < rows.size())
		{
			position++;
		}
		bytesColumn = -1;
		return position < rows.size();
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public ColumnInfo[] getColumns()
	{
		return columns;
	}

	public String[] getColumnNames()
	{
		String[] names = new String[columns.length];
		for (int i = 0; i < columns.length; i++)
		{
			names[i] = columns[i].getColumnName();
		}
		return names;
	}

	/** The names of the columns marked as keys (the IsKey property). */
	public String[] getKeyColumns()
	{
		List<String> keys = new ArrayList<String>();
		for (ColumnInfo column : columns)
		{
			if ("true".equalsIgnoreCase(column.resolve("IsKey")))
			{
				keys.add(column.getColumnName());
			}
		}
		return keys.toArray(new String[keys.size()]);
	}

	/** The index of the named column (ignoring case), or -1. */
	public int findColumn(String name)
	{
		for (int i = 0; i < columns.length; i++)
		{
			if (columns[i].getColumnName() != null && columns[i].getColumnName().equalsIgnoreCase(name))
			{
				return i;
			}
		}
		return -1;
	}

	/** The value of the current row's column, or null. */
	public Object getValue(int index)
	{
		if (position < 0 || position >= rows.size())
		{
			throw new IllegalStateException("The cursor is not on a row.");
		}
		Vector row = rows.get(position);
		return index < row.size() ? row.get(index) : null;
	}

	public boolean isSet(int index)
	{
		return getValue(index) != null;
	}

	/** The value as text, or null. */
	public String getString(int index)
	{
		Object value = getValue(index);
		if (value instanceof byte[])
		{
			return StringUtil.bytesToString((byte[]) value);
		}
		return value == null ? null : value.toString();
	}

	public String readText(int index)
	{
		return getString(index);
	}

	/**
	 * Reads the next bytes of the current row's value (a binary value as it is, text as UTF-8):
	 * the count read, or -1 when all of it has been read.
	 */
	public int readBytes(int index, byte[] buffer, int offset, int length)
	{
		if (bytesColumn != index)
		{
			bytesColumn = index;
			bytesOffset = 0;
		}
		Object value = getValue(index);
		if (value == null)
		{
			return -1;
		}
		byte[] data = value instanceof byte[] ? (byte[]) value : StringUtil.getBytes(value.toString());
		if (bytesOffset >= data.length)
		{
			return -1;
		}
		int count = Math.min(length, data.length - bytesOffset);
		System.arraycopy(data, bytesOffset, buffer, offset, count);
		bytesOffset += count;
		return count;
	}
}
