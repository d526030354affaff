package ZenteVan;

/** What a run of a statement collects: the statement and the mode it runs in (see SqlModeUtil). */
public class ResultCollector
{
	private int mode;
	private QuerySource query;

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public int getMode()
	{
		return mode;
	}

	public void setQuery(QuerySource query)
	{
		this.query = query;
	}

	public QuerySource getQuery()
	{
		return query;
	}
}
