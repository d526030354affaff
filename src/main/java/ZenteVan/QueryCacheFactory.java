package ZenteVan;

/**
 * Plans and runs table-valued functions through the session's pipeline, for the session's
 * credentials (key).
 */
public class QueryCacheFactory implements CacheProvider
{
	private final ConnectionSettings2 session;
	private final String key;

	public QueryCacheFactory(ConnectionSettings2 session, String key)
	{
		this.session = session;
		this.key = key;
	}

	private ColumnCatalog catalog() throws Exception
	{
		ColumnCatalog catalog = session.getColumnCatalog();
		if (catalog == null)
			throw ErrorBuilder.create(ErrorCategory.STMT, "The connection {0} has no query pipeline.", key);
		return catalog;
	}

	@Override
	public Connection2 prepare(LogSink2 request) throws Exception
	{
		return catalog().openConnection(request);
	}

	@Override
	public RowCursor execute(Connection2 plan, QuerySettings parameters, int maxRows) throws Exception
	{
		return catalog().execute(plan, parameters, maxRows);
	}
}
