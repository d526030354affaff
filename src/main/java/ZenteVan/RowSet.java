package ZenteVan;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Predicate;

/**
 * The result of a SELECT evaluated over rows held in memory: its columns are the statement's select
 * list (* expands to every column of the tables), described by the schemas of the tables (table name
 * in lower case to its ColumnList2 or ColumnList); a row is an InsertedRow (values by column name),
 * a Map, or an Object[]/Vector in the order of the table's columns.
 */
public class RowSet implements RowCursor
{
	private final ConnectionSettings2 connection;
	private final Command2 statement;
	private final List<?> source;
	private Predicate<Object> filter;
	private Object nullValue;
	private Hashtable schemas = new Hashtable();

	private ColumnDescriptor2[] columns;
	private String[] sourceNames;
	private List<Object[]> rows;
	private int cursor = -1;

	public RowSet(ConnectionSettings2 connection, Command2 statement, List<?> rows)
	{
		this.connection = connection;
		this.statement = statement;
		this.source = rows != null ? rows : new ArrayList<Object>();
	}

	/** Keeps only the rows the filter accepts. */
	public void setFilter(Predicate<Object> filter)
	{
		this.filter = filter;
		this.rows = null;
	}

	/** The value a row holds for SQL NULL; it reads back as null. */
	public void setNullValue(Object nullValue)
	{
		this.nullValue = nullValue;
		this.rows = null;
	}

	/** The columns of each table, by table name in lower case. */
	public void setSchemas(Hashtable schemas)
	{
		this.schemas = schemas != null ? schemas : new Hashtable();
		this.columns = null;
		this.rows = null;
	}

	public void setTableColumns(Hashtable tableColumns)
	{
		setSchemas(tableColumns);
	}

	private ColumnInfo[] tableColumns(String table) throws Exception
	{
		Object list = table == null ? null : schemas.get(table.toLowerCase());
		if (list == null && table == null && schemas.size() == 1)
			list = schemas.values().iterator().next();
		if (list instanceof ColumnList2)
			return ((ColumnList2) list).toArray();
		if (list instanceof ColumnList)
			return ((ColumnList) list).getItems();
		return new ColumnInfo[0];
	}

	private String tableOf(ConnectionHandle2 ref)
	{
		if (ref != null)
		{
			RootNode root = statement instanceof RootNode ? (RootNode) statement : null;
			if (root != null && ref.getName() != null)
			{
				for (ConnectionHandle2 from : root.getTables())
				{
					if (StringUtil.equalsIgnoreCase(ref.getName(), from.getAlias()))
						return from.getName();
				}
			}
			return ref.getName();
		}
		if (statement != null && statement.getTable() != null)
			return statement.getTable().getName();
		return null;
	}

	private void describe() throws Exception
	{
		if (columns != null)
			return;
		List<ColumnDescriptor2> cols = new ArrayList<ColumnDescriptor2>();
		List<String> names = new ArrayList<String>();
		RootNode root = statement instanceof RootNode ? (RootNode) statement : null;
		if (root != null)
		{
			for (BaseExpression item : root.getColumns())
			{
				if (item.isWildcard())
				{
					String table = tableOf(item.getTable());
					for (ColumnInfo c : tableColumns(table))
					{
						cols.add(ColumnDescriptor2.create(cols.size(), c.getTableName(), null, c.getColumnName(), c.getColumnName(), c));
						names.add(c.getColumnName());
					}
					continue;
				}
				String name = item instanceof ColumnRef ? ((ColumnRef) item).getColumnName() : item.getName();
				ColumnInfo base = null;
				for (ColumnInfo c : tableColumns(tableOf(item.getTable())))
				{
					if (StringUtil.equalsIgnoreCase(c.getColumnName(), name))
						base = c;
				}
				if (base == null)
					base = new ColumnMetadata2(name, Types.VARCHAR, 2000);
				cols.add(ColumnDescriptor2.create(cols.size(), base.getTableName(), item.getTable() == null ? null : item.getTable().getAlias(), name, item.getAlias(), base));
				names.add(item instanceof ColumnRef || base.getTableName() != null ? name : null);
			}
		}
		columns = cols.toArray(new ColumnDescriptor2[0]);
		sourceNames = names.toArray(new String[0]);
	}

	private Object valueOf(Object row, int column) throws Exception
	{
		String name = sourceNames[column];
		Object value = null;
		if (name == null)
		{
			Expression2 item = ((RootNode) statement).getColumns().get(column);
			value = item.isConstant() && item.getValue() != null ? item.getValue().asString(null) : null;
		}
		else if (row instanceof InsertedRow)
			value = ((InsertedRow) row).getValue(name);
		else if (row instanceof Map)
		{
			for (Object e : ((Map) row).entrySet())
			{
				Map.Entry entry = (Map.Entry) e;
				if (StringUtil.equalsIgnoreCase(String.valueOf(entry.getKey()), name))
					value = entry.getValue();
			}
		}
		else
		{
			Object[] values = row instanceof Vector ? ((Vector) row).toArray() : row instanceof Object[] ? (Object[]) row : null;
			ColumnInfo[] table = tableColumns(columns[column].getTableName());
			for (int i = 0; values != null && i < table.length && i < values.length; i++)
			{
				if (StringUtil.equalsIgnoreCase(table[i].getColumnName(), name))
					value = values[i];
			}
		}
		return (nullValue != null && nullValue.equals(value)) ? null : value;
	}

	private List<Object[]> rows() throws Exception
	{
		if (rows == null)
		{
			describe();
			List<Object[]> out = new ArrayList<Object[]>();
			for (Object row : source)
			{
				if (filter != null && !filter.test(row))
					continue;
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++)
					values[i] = valueOf(row, i);
				out.add(values);
			}
			rows = out;
		}
		return rows;
	}

	@Override
	public boolean nextResult() throws Exception
	{
		return false;
	}

	@Override
	public boolean moveNext() throws Exception
	{
		List<Object[]> r = rows();
		if (cursor < r.size())
			cursor++;
		return cursor < r.size();
	}

	@Override
	public boolean isRowSelected(int rowIdx) throws Exception
	{
		if (rowIdx == -1)
			cursor = -1;
		return cursor + 1 < rows().size();
	}

	@Override
	public void reset() throws Exception
	{
		cursor = -1;
	}

	@Override
	public ColumnMetadata2[] getColumnDefinitions() throws Exception
	{
		describe();
		return columns;
	}

	@Override
	public Object getObject(int i) throws Exception
	{
		List<Object[]> r = rows();
		if (cursor < 0 || cursor >= r.size() || i < 0 || i >= columns.length)
			return null;
		return r.get(cursor)[i];
	}

	/** The value of column i converted to the SQL type asked for. */
	@Override
	public Object getValueAt(int i, int type) throws Exception
	{
		Object value = getObject(i);
		return value == null ? null : TypeHandler.factory.create().convert(value, type, 0);
	}

	@Override
	public int getColumnCount()
	{
		try
		{
			describe();
		}
		catch (Exception e)
		{
			return 0;
		}
		return columns.length;
	}

	@Override
	public int getRowCount() throws Exception
	{
		return rows().size();
	}

	@Override
	public void addListener(ThrowingConsumer listener)
	{
	}
}
