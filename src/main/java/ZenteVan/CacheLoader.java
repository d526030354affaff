package ZenteVan;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads a table into the session's cache database (CacheLocation or CacheConnection): open()
 * describes the table, run() reads its rows and writes them to the target.
 */
public class CacheLoader extends QueryExecutor
{
	/** The cache database a table is written to. */
	public static class Target
	{
		/** Where the cache database is (CacheConnection, else CacheLocation). */
		public String location;
		public String user;
		public String password;
		/** The table is not in the cache yet. */
		public boolean isNew;
	}

	/** The cache database, or null when the session has none. */
	public Target target;

	/** Whether the cached table is emptied before its rows are written. */
	private final boolean truncate;

	/** The name of the table in the cache (CACHE name SELECT ...), else the name of the table read. */
	public String tableName;

	/** When each table was last cached, by cache database and table (AutoCache reads it again after CacheTolerance). */
	private static final Hashtable<String, Long> cachedAt = new Hashtable<String, Long>();

	public CacheLoader(boolean truncate)
	{
		this.truncate = truncate;
	}

	@Override
	public void setContext(ConnectionSettings2 connection)
	{
		super.setContext(connection);
		target = null;
		if (connection != null && connection.supportsCaching())
		{
			target = new Target();
			target.location = StringUtil.isEmpty(connection.get("CacheConnection")) ? connection.get("CacheLocation") : connection.get("CacheConnection");
		}
	}

	/**
	 * Opens the cache database of the session: CacheConnection is a JDBC URL (loaded with CacheDriver
	 * when one is named, MariaDB's driver for a MariaDB URL); else the cache is the SQLite file
	 * GoogleBigQuery.db in the CacheLocation folder.
	 */
	public static Connection connect(ConnectionSettings2 session, String user, String password) throws Exception
	{
		String url = session.get("CacheConnection");
		if (StringUtil.isEmpty(url))
		{
			String appData = StringUtil.isEmpty(System.getenv("APPDATA")) ? System.getProperty("user.home") : System.getenv("APPDATA");
			File folder = new File(session.get("CacheLocation").replace("%APPDATA%", appData).replace('\\', File.separatorChar));
			folder.mkdirs();
			url = "jdbc:sqlite:" + new File(folder, "GoogleBigQuery.db").getPath();
		}
		else if (!StringUtil.isEmpty(session.get("CacheDriver")))
			Class.forName(session.get("CacheDriver"));
		else if (MariaDbDataAccess.acceptsUrl(url))
			Class.forName(new MariaDbDriverProvider().getDriverClassName());
		return StringUtil.isEmpty(user) ? DriverManager.getConnection(url) : DriverManager.getConnection(url, user, password);
	}

	/** The type a column of a cached table is created with: its SQL type (ColumnInfo keeps it as its size, the size as its radix). */
	private static String typeName(ColumnInfo column)
	{
		switch (column.getColumnSize())
		{
			case Types.BIT: case Types.BOOLEAN: return "BOOLEAN";
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: return "BIGINT";
			case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return "DOUBLE";
			case Types.NUMERIC: case Types.DECIMAL: return "DECIMAL(38,9)";
			case Types.DATE: return "DATE";
			case Types.TIME: return "TIME";
			case Types.TIMESTAMP: return "TIMESTAMP";
			case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return "VARBINARY";
			default: return "VARCHAR(" + (column.getRadix() > 0 && column.getRadix() <= 4000 ? column.getRadix() : 4000) + ")";
		}
	}

	/**
	 * Reads the rows of the table and writes them to the cache database: the table is made when it is
	 * not there (dropped first when truncating or new), its rows replaced. Its columns are named by the
	 * CacheOptions rules (see NameGenerator). Gives the count of rows cached.
	 */
	public RowCursor run(QuerySettings parameters) throws Exception
	{
		String table = StringUtil.isEmpty(tableName) ? query.getTable().getName() : tableName;
		String key = target == null ? null : target.location + "|" + table.toLowerCase();
		if (target != null && !truncate && !target.isNew && cachedAt.containsKey(key) && System.currentTimeMillis() - cachedAt.get(key) < cacheTolerance * 1000L)
			return new TaskRunner(connection, null).setUpdateCount(0).getCursor();
		setMode(0);
		RowCursor rows = (RowCursor) execute(parameters);
		if (target == null)
			return rows;
		ColumnInfo[] columns = rows.getColumnDefinitions();
		CacheOptions opts = CacheOptions.create(connection.getProperty("CacheOptions"), null, null);
		Hashtable names = new Hashtable();
		StringBuilder create = new StringBuilder(), insert = new StringBuilder();
		for (int i = 0; i < columns.length; i++)
		{
			String name = NameGenerator.generateUniqueName(names, query.getTable(), columns[i].getColumnName(), opts.nameMode, !opts.preserveCase);
			names.put(Integer.valueOf(i), name);
			create.append(i > 0 ? ", " : "").append(Serializer.quoteName(name)).append(' ').append(typeName(columns[i]));
			insert.append(i > 0 ? ", ?" : "?");
		}
		int count = 0;
		try (Connection c = connect(connection, target.user, target.password); Statement st = c.createStatement())
		{
			if (truncate || target.isNew)
				st.executeUpdate("DROP TABLE IF EXISTS " + Serializer.quoteName(table));
			st.executeUpdate("CREATE TABLE IF NOT EXISTS " + Serializer.quoteName(table) + " (" + create + ")");
			st.executeUpdate("DELETE FROM " + Serializer.quoteName(table));
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + Serializer.quoteName(table) + " VALUES (" + insert + ")"))
			{
				while (rows.moveNext())
				{
					for (int i = 0; i < columns.length; i++)
					{
						Object v = rows.getObject(i);
						ps.setObject(i + 1, v == null || v instanceof Number || v instanceof Boolean || v instanceof byte[] || v instanceof java.util.Date ? v : v.toString());
					}
					ps.executeUpdate();
					count++;
				}
			}
		}
		finally
		{
			rows.close();
		}
		cachedAt.put(key, System.currentTimeMillis());
		return new TaskRunner(connection, null).setUpdateCount(count).getCursor();
	}

	/** Runs a query on the cache database (Offline, AutoCache), its tables named as they are cached. */
	public static RowCursor select(ConnectionSettings2 session, QuerySource q) throws Exception
	{
		QuerySource local = (QuerySource) q.clone();
		new ExpressionRewriter3()
		{
			@Override
			protected ConnectionHandle2 visitTable(ConnectionHandle2 t) throws Exception
			{
				t = super.visitTable(t);
				return t.getSubquery() != null || t.getNested() != null || t.isTableValueFunction() ? t
						: ConnectionHandle2.builder(null, null, t.getName()).alias(t.getAlias()).join(t.getJoin()).build();
			}
		}.scan(local.getStatement());
		try (Connection c = connect(session, session.get("User"), session.get("Password")); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(local.getStatement().toSql()))
		{
			ResultSetMetaData md = rs.getMetaData();
			ColumnInfo[] columns = new ColumnInfo[md.getColumnCount()];
			for (int i = 0; i < columns.length; i++)
				columns[i] = new ColumnInfo(i, md.getTableName(i + 1), null, md.getColumnLabel(i + 1), null, md.getColumnType(i + 1), md.getColumnDisplaySize(i + 1));
			Vector<Vector> rows = new Vector<Vector>();
			while (rs.next())
			{
				Vector row = new Vector();
				for (int i = 0; i < columns.length; i++)
					row.add(rs.getObject(i + 1));
				rows.add(row);
			}
			return new TaskRunner(session, null).load(columns, rows).getCursor();
		}
	}
}
