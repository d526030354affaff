package ZenteVan;

/**
 * The catalog a SQL writer resolves table names and columns against while it writes a statement
 * for BigQuery (TableLoader's MERGE over a temporary table): the tables, views and columns the
 * session's query pipeline lists.
 */
public class SchemaResolver implements CatalogProvider
{
	private final ConnectionSettings2 session;

	public SchemaResolver(ConnectionSettings2 session)
	{
		this.session = session;
	}

	@Override
	public ColumnMetadata2[] getColumns(String catalog, String schema, String table) throws Exception
	{
		return session.getColumnCatalog().getColumns(catalog, schema, table, null);
	}

	@Override
	public TableEntry[] getTables(String catalog, String schema, String table) throws Exception
	{
		return session.getColumnCatalog().getTables(catalog, schema, table, null);
	}

	@Override
	public TableEntry[] getViews(String catalog, String schema, String table) throws Exception
	{
		return session.getColumnCatalog().getTables(catalog, schema, table, new String[] { "VIEW" });
	}
}
