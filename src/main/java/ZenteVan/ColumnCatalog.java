package ZenteVan;

/**
 * A stage of the query pipeline of a session: it answers catalog requests and plans and runs
 * statements, handing what it does not do itself to the stage below it (its delegate).
 * ProviderRegistry.createPipeline builds the chain; the stage at the bottom talks to BigQuery.
 */
public interface ColumnCatalog
{
	boolean isEnabled() throws Exception;

	void setEnabled(boolean isEnabled) throws Exception;

	void beginTransaction() throws Exception;

	void commitTransaction() throws Exception;

	void rollbackTransaction() throws Exception;

	void setMaxRows(int maxRows) throws Exception;

	void closeResources() throws Exception;

	NamedChoice[] getCatalogs() throws Exception;

	Tuple[] getSchemas(String catalog) throws Exception;

	TableEntry[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

	ColumnMetadata2[] getColumns(String catalog, String schema, String table, String column) throws Exception;

	ForeignKeyInfo[] getKeys(String catalog, String schema, String table) throws Exception;

	PrimaryKeyInfo[] getKeyInfo(String catalog, String schema, String table, int scope) throws Exception;

	ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception;

	MetadataRow[] getSpecialColumns(String catalog, String schema, String table) throws Exception;

	DataTypeInfo[] getTypeInfo(String catalog, String schema, String type) throws Exception;

	MetadataRow[] getSuperTables(String catalog, String schema, String table) throws Exception;

	DataTypeInfo[] getSuperTypes(String catalog, String schema, String type) throws Exception;

	/** Makes the plan (execution context) of a statement. */
	Connection2 openConnection(LogSink2 request) throws Exception;

	/** Describes the result of a planned statement without running it. */
	ParsedResult parse(Connection2 plan) throws Exception;

	/** Runs a planned statement with its parameters and gives its rows (or update count). */
	RowCursor execute(Connection2 plan, QuerySettings args, int maxRows) throws Exception;

	void initialize() throws Exception;

	void shutdown() throws Exception;

	void refresh() throws Exception;

	/** The stage below this one, null at the bottom of the chain. */
	ColumnCatalog getDelegate() throws Exception;

	/** Frees what a plan holds once its statement is done. */
	void release(Connection2 plan) throws Exception;
}
