package ZenteVan;

/**
 * A query being planned: its statement, the context it is nested in (null at the top), the table
 * it is bound to (null when it reads its own FROM clause) and the parameters it runs with.
 */
public class QueryContext2
{
	private final QueryContext2 parent;
	private final QuerySource query;
	private ConnectionHandle2 table;
	private final QuerySettings parameters;

	QueryContext2(QueryContext2 parent, QuerySource query, ConnectionHandle2 table, QuerySettings parameters)
	{
		this.parent = parent;
		this.query = query;
		this.table = table;
		this.parameters = parameters;
	}

	public QuerySource getQuery()
	{
		return query;
	}

	public void setTable(ConnectionHandle2 table)
	{
		this.table = table;
	}

	public QuerySettings getParameters()
	{
		return parameters != null || parent == null ? parameters : parent.getParameters();
	}
}
