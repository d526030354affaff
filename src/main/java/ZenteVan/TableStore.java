package ZenteVan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The in-memory tables of a connection: the #TEMP tables that statements fill and read, and
 * LastResultInfo, where bulk operations report the outcome of each row or batch (when a caller
 * created it). Table names ignore case and a "#TEMP" ending.
 */
public class TableStore
{
	/** The table of the last bulk operation's results; all the names below stand for it. */
	public static final String RESULT_TABLE = "LastResultInfo";
	public static final String RESULT_KEY = RESULT_TABLE;
	public static final String RESULT = RESULT_TABLE;
	public static final String INFO = RESULT_TABLE;
	public static final String ERRORS = RESULT_TABLE;

	private static class Table
	{
		ColumnInfo[] columns;
		List<Vector> rows = new ArrayList<Vector>();
	}

	private final Map<String, Table> tables = new HashMap<String, Table>();

	private static String key(String name)
	{
		String key = name == null ? "" : name.toLowerCase();
		return key.endsWith("#temp") ? key.substring(0, key.length() - 5) : key;
	}

	private static String nameOf(ConnectionHandle2 table)
	{
		return table.getName();
	}

	private Table table(String name) throws SqlException
	{
		Table table = tables.get(key(name));
		if (table == null)
		{
			throw new SqlException("tablestore", "The in-memory table " + name + " does not exist.");
		}
		return table;
	}

	/** Creates (or replaces) an empty table with the columns. */
	public synchronized void create(String name, ColumnInfo[] columns)
	{
		Table table = new Table();
		table.columns = columns.clone();
		tables.put(key(name), table);
	}

	public void create(ConnectionHandle2 table, ColumnInfo[] columns)
	{
		create(nameOf(table), columns);
	}

	public void createTable(ConnectionHandle2 table, ColumnInfo[] columns)
	{
		create(nameOf(table), columns);
	}

	public synchronized boolean contains(String name)
	{
		return tables.containsKey(key(name));
	}

	public boolean exists(ConnectionHandle2 table)
	{
		return contains(nameOf(table));
	}

	public boolean tableExists(ConnectionHandle2 table)
	{
		return contains(nameOf(table));
	}

	public synchronized void dropTable(String name) throws SqlException
	{
		if (tables.remove(key(name)) == null)
		{
			throw new SqlException("tablestore", "The in-memory table " + name + " does not exist.");
		}
	}

	public void drop(ConnectionHandle2 table) throws SqlException
	{
		dropTable(nameOf(table));
	}

	public void remove(ConnectionHandle2 table) throws SqlException
	{
		dropTable(nameOf(table));
	}

	/** Removes the rows of the table. */
	public synchronized void clearTable(ConnectionHandle2 table) throws SqlException
	{
		table(nameOf(table)).rows.clear();
	}

	/** A cursor over the rows the table has now. */
	public synchronized ResultCursor read(ConnectionHandle2 table) throws SqlException
	{
		Table t = table(nameOf(table));
		return new ResultCursor(t.columns, new ArrayList<Vector>(t.rows));
	}

	public ResultCursor openTable(ConnectionHandle2 table) throws SqlException
	{
		return read(table);
	}

	/** Adds a row: its values in the order of the table's columns. */
	public synchronized void insert(String name, Vector row) throws SqlException
	{
		Table table = table(name);
		Vector copy = new Vector(row);
		copy.setSize(Math.max(copy.size(), table.columns.length));
		table.rows.add(copy);
	}

	public void insert(ConnectionHandle2 table, Vector row) throws SqlException
	{
		insert(nameOf(table), row);
	}

	public void insertRow(ConnectionHandle2 table, Vector row) throws SqlException
	{
		insert(nameOf(table), row);
	}

	public void store(String name, Vector row) throws SqlException
	{
		insert(name, row);
	}

	public void add(String name, Vector row) throws SqlException
	{
		insert(name, row);
	}

	public void post(String name, Vector row) throws SqlException
	{
		insert(name, row);
	}

	public void write(String name, Vector row) throws SqlException
	{
		insert(name, row);
	}
}
