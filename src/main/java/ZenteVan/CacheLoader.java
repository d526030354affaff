package ZenteVan;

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

	/** Reads the rows of the table and writes them to the cache database. */
	public RowCursor run(QuerySettings parameters) throws Exception
	{
		setMode(0);
		RowCursor rows = (RowCursor) execute(parameters);
		if (target == null)
			return rows;
		throw ErrorBuilder.create(ErrorCategory.STMT, "No driver for the cache database {0} is in this build: the {1} rows of {2} cannot be cached{3}.",
				target.location, rows.getRowCount(), query.getTable() == null ? "" : query.getTable().getQualifiedName(),
				truncate ? " (replacing the cached table)" : "");
	}
}
