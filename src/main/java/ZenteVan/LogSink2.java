package ZenteVan;

import java.util.Hashtable;

/**
 * A request to run or rewrite one statement: the statement, the mode it runs in, its parameters
 * and options, and the metadata sources the planner may read (by name, e.g. "DataMetadata").
 */
public class LogSink2
{
	private final QuerySource query;
	private final int mode;
	private final QuerySettings parameters;
	private final Integer options;
	private Hashtable sources;

	public LogSink2(QuerySource query, int mode)
	{
		this(query, mode, null, null);
	}

	public LogSink2(QuerySource query, int mode, QuerySettings parameters, Integer options)
	{
		this.query = query;
		this.mode = mode;
		this.parameters = parameters;
		this.options = options;
	}

	/** The statement to run. */
	public QuerySource getPlan()
	{
		return query;
	}

	/** The parsed statement. */
	public Command2 getStatement()
	{
		return query == null ? null : query.getStatement();
	}

	public int getMode()
	{
		return mode;
	}

	public QuerySettings getParameters()
	{
		return parameters;
	}

	public Integer getOptions()
	{
		return options;
	}

	public Hashtable getSources()
	{
		return sources;
	}

	public void setSources(Hashtable sources)
	{
		this.sources = sources;
	}
}
