package ZenteVan;

/**
 * A query on a metadata table of the cache database with the parameters it runs with
 * (TablesMetadataQuery, ProcedureColumnsMetadata): run where the cache connection is.
 */
class QueryResultSet
{
	private final QuerySource query;
	private final QuerySettings parameters;

	public QueryResultSet(QuerySource query, QuerySettings parameters)
	{
		this.query = query;
		this.parameters = parameters;
	}

	public QuerySource getQuery()
	{
		return query;
	}

	public QuerySettings getParameters()
	{
		return parameters;
	}
}
