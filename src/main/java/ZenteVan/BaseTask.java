package ZenteVan;

/**
 * A statement of a session made ready to run: run with a set of parameters, it prepares, runs
 * and finishes, giving the rows of the statement (or its update count).
 */
public abstract class BaseTask
{
	/** The session the statement runs on. */
	protected ConnectionSettings2 request;

	/** The statement. */
	protected QuerySource query;

	/** The parameters of the current run. */
	protected QuerySettings parameters = new QuerySettings();

	/** How the statement runs: 0 to run it, 2 to describe its result only. */
	protected int mode;

	protected BaseTask()
	{
	}

	protected BaseTask(ConnectionSettings2 request, QuerySource query)
	{
		this.request = request;
		this.query = query;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/** The statement the task runs. */
	public QuerySource getPlan()
	{
		return query;
	}

	/** Runs the statement with these parameters. */
	public RowSource execute(QuerySettings parameters) throws Exception
	{
		this.parameters = parameters != null ? parameters : new QuerySettings();
		return open();
	}

	/** Runs the statement with the parameters of the last run. */
	public RowSource open() throws Exception
	{
		prepare();
		return finish(run());
	}

	protected void prepare() throws Exception
	{
	}

	protected abstract RowSource run() throws Exception;

	protected RowSource finish(RowSource data) throws Exception
	{
		return data;
	}
}
