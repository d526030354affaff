package ZenteVan;

/**
 * The base of a stage of the query pipeline: it keeps the session settings and the stage below it
 * (the delegate), and hands every request it does not answer itself to that stage.
 */
public abstract class AbstractMetadata implements ColumnCatalog
{
	protected TableMetadataSource settings;

	protected ColumnCatalog delegate;

	private boolean enabled = true;

	protected AbstractMetadata(TableMetadataSource settings, ColumnCatalog delegate)
	{
		this.settings = settings;
		this.delegate = delegate;
	}

	@Override
	public boolean isEnabled() throws Exception
	{
		return enabled && (delegate == null || delegate.isEnabled());
	}

	@Override
	public void setEnabled(boolean isEnabled) throws Exception
	{
		this.enabled = isEnabled;
	}

	@Override
	public void beginTransaction() throws Exception
	{
		if (delegate != null)
			delegate.beginTransaction();
	}

	@Override
	public void commitTransaction() throws Exception
	{
		if (delegate != null)
			delegate.commitTransaction();
	}

	@Override
	public void rollbackTransaction() throws Exception
	{
		if (delegate != null)
			delegate.rollbackTransaction();
	}

	@Override
	public void setMaxRows(int maxRows) throws Exception
	{
		if (delegate != null)
			delegate.setMaxRows(maxRows);
	}

	@Override
	public void closeResources() throws Exception
	{
		if (delegate != null)
			delegate.closeResources();
	}

	@Override
	public NamedChoice[] getCatalogs() throws Exception
	{
		return delegate != null ? delegate.getCatalogs() : new NamedChoice[0];
	}

	@Override
	public Tuple[] getSchemas(String catalog) throws Exception
	{
		return delegate != null ? delegate.getSchemas(catalog) : new Tuple[0];
	}

	@Override
	public TableEntry[] getTables(String catalog, String schema, String table, String[] types) throws Exception
	{
		return delegate != null ? delegate.getTables(catalog, schema, table, types) : new TableEntry[0];
	}

	@Override
	public ColumnMetadata2[] getColumns(String catalog, String schema, String table, String column) throws Exception
	{
		return delegate != null ? delegate.getColumns(catalog, schema, table, column) : new ColumnMetadata2[0];
	}

	@Override
	public ForeignKeyInfo[] getKeys(String catalog, String schema, String table) throws Exception
	{
		return delegate != null ? delegate.getKeys(catalog, schema, table) : new ForeignKeyInfo[0];
	}

	@Override
	public PrimaryKeyInfo[] getKeyInfo(String catalog, String schema, String table, int scope) throws Exception
	{
		return delegate != null ? delegate.getKeyInfo(catalog, schema, table, scope) : new PrimaryKeyInfo[0];
	}

	@Override
	public ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception
	{
		return delegate != null ? delegate.getProcedures(catalog, schema, procedure) : new ProcedureInfo[0];
	}

	@Override
	public MetadataRow[] getSpecialColumns(String catalog, String schema, String table) throws Exception
	{
		return delegate != null ? delegate.getSpecialColumns(catalog, schema, table) : new MetadataRow[0];
	}

	@Override
	public DataTypeInfo[] getTypeInfo(String catalog, String schema, String type) throws Exception
	{
		return delegate != null ? delegate.getTypeInfo(catalog, schema, type) : new DataTypeInfo[0];
	}

	@Override
	public MetadataRow[] getSuperTables(String catalog, String schema, String table) throws Exception
	{
		return delegate != null ? delegate.getSuperTables(catalog, schema, table) : new MetadataRow[0];
	}

	@Override
	public DataTypeInfo[] getSuperTypes(String catalog, String schema, String type) throws Exception
	{
		return delegate != null ? delegate.getSuperTypes(catalog, schema, type) : new DataTypeInfo[0];
	}

	/** The plan of a statement: the stage below makes it, else the plan is a new execution context. */
	@Override
	public Connection2 openConnection(LogSink2 request) throws Exception
	{
		Connection2 plan = delegate != null ? delegate.openConnection(request) : null;
		return plan != null ? plan : new ExecutionContext2(settings, request);
	}

	@Override
	public ParsedResult parse(Connection2 plan) throws Exception
	{
		if (delegate == null)
			throw ErrorBuilder.create(ErrorCategory.CORE, "No stage of the query pipeline describes this statement.");
		return delegate.parse(plan);
	}

	@Override
	public RowCursor execute(Connection2 plan, QuerySettings args, int maxRows) throws Exception
	{
		if (delegate == null)
			throw ErrorBuilder.create(ErrorCategory.CORE, "No stage of the query pipeline runs this statement.");
		return delegate.execute(plan, args, maxRows);
	}

	/** Runs a statement given as native SQL (a plan whose node is the native statement). */
	public RowSource buildNativeExecute(Connection2 plan, QuerySettings args, int maxRows) throws Exception
	{
		return execute(plan, args, maxRows);
	}

	@Override
	public void initialize() throws Exception
	{
		if (delegate != null)
			delegate.initialize();
	}

	@Override
	public void shutdown() throws Exception
	{
		if (delegate != null)
			delegate.shutdown();
	}

	@Override
	public void refresh() throws Exception
	{
		if (delegate != null)
			delegate.refresh();
	}

	@Override
	public ColumnCatalog getDelegate() throws Exception
	{
		return delegate;
	}

	@Override
	public void release(Connection2 plan) throws Exception
	{
		if (delegate != null)
			delegate.release(plan);
	}
}
