package ZenteVan;

/**
 * The base of a statement of a session (a query, a stored procedure call, an ignored statement):
 * TaskBuilder makes one for each statement kind. Run, it prepares the statement, rewrites it,
 * resolves its caching, binds its parameters and builds its result; subclasses take the steps
 * they need.
 */
public abstract class ConnectionContext extends BaseTask
{
	/** The session the statement runs on. */
	protected ConnectionSettings2 connection;

	/** Where the statement logs. */
	protected Logger2 logger;

	protected ConnectionContext()
	{
	}

	/** Sets the session the statement runs on. */
	public void setContext(ConnectionSettings2 connection)
	{
		this.request = connection;
		this.connection = connection;
		this.logger = connection == null ? null : connection.getLogger();
	}

	public ConnectionSettings2 getContext()
	{
		return connection;
	}

	/** Sets the statement (a rewrite may put a new one in place). */
	public void setQuery(QuerySource query)
	{
		this.query = query;
	}

	/** Runs the statement with these parameters and gives its rows (or update count). */
	public RowSource executeQuery(QuerySettings parameters) throws Exception
	{
		return execute(parameters);
	}

	@Override
	protected RowSource run() throws Exception
	{
		return execute();
	}

	/** Runs the statement with the parameters of the current run. */
	public RowSource execute() throws Exception
	{
		initialize();
		prepareExecution();
		rewriteQuery();
		resolveCacheMode();
		bindParameters(query);
		return recordResult(buildResult());
	}

	/** Sets up what the statement needs before it runs; the base statement needs nothing more. */
	protected void initialize() throws Exception
	{
	}

	/** Checks, before anything runs, that the statement can run as asked. */
	public void prepareExecution() throws Exception
	{
		checkCacheable();
	}

	/** Checks that the statement's result can be cached when caching is asked; the base caches nothing. */
	protected void checkCacheable() throws Exception
	{
	}

	/** Rewrites the statement; true when it changed. The base statement is run as written. */
	public boolean rewriteQuery() throws Exception
	{
		return false;
	}

	/** Decides how the result is cached; the base statement is not cached. */
	public void resolveCacheMode() throws Exception
	{
	}

	/** Binds the parameters of the run to the statement; the base statement passes them on as they are. */
	public void bindParameters(QuerySource query) throws Exception
	{
	}

	/** Whether the statement needs a table to run. */
	public boolean requiresTable()
	{
		return true;
	}

	/** Builds the result of the statement. */
	public RowCursor buildResult() throws Exception
	{
		raiseFeatureError(512, query == null ? null : String.valueOf(query.getStatementType()));
		return null;
	}

	/** Keeps the result of the statement where its kind keeps it; the base gives it back as it is. */
	protected RowCursor recordResult(RowCursor result) throws Exception
	{
		return result;
	}

	/** Refuses a statement (or a part of one) this session cannot run. */
	protected void raiseFeatureError(int code, String feature) throws Exception
	{
		throw ErrorBuilder.createFormatted(ErrorCategory.STMT, "The {0} statement is not supported (code {1}).",
				feature, code);
	}

	/** The query pipeline of the session: the stages that plan and run the statement. */
	protected ColumnCatalog getColumnCatalog() throws Exception
	{
		return connection.getColumnCatalog();
	}

	/** Makes the plan of a statement in the pipeline, with this statement as the plan's result set. */
	protected Connection2 createPlan(ColumnCatalog catalog, LogSink2 request) throws Exception
	{
		Connection2 plan = catalog.openConnection(request);
		if (plan instanceof ExecutionContext2)
		{
			((ExecutionContext2) plan).setResultSet(this);
		}
		return plan;
	}
}
