package ZenteVan;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.Predicate;

/**
 * Query builder that handles result caching (cached query, cached view).
 */
public abstract class CachedQueryBuilder extends ConnectionContext
{
	/**
	 * 0 means not yet resolved; resolveCacheMode sets 1, or 2 for AutoCache.
	 */
	protected int cacheMode = 0;

	/** The SQL of the procedure an ExecSp table function runs, once resolved. */
	protected String sourceParam;

	/** The plan of a table-valued function run through the QueryCacheFactory. */
	protected Connection2 cached;

	/** Whether a cached view answers the query; viewFilter keeps the view's rows the query reads. */
	protected boolean useCachedView;
	protected Predicate<Object> viewFilter;

	/** A query statement does not run SELECT ... INTO. */
	protected boolean selectInto = true;

	/**
	 * The options of the statement: 2 when its result is to be cached (a CACHE statement, or
	 * AutoCache on the session).
	 */
	protected int getOptions()
	{
		int options = 0;
		// Bit 2 asks for caching; checkCacheable tests only this bit.
		if (query.getStatementType() == StatementType.CACHE || cacheMode == 2 || connection.getBoolean("AutoCache", false))
			options |= 2;
		return options;
	}

	/** Forgets what a run of the statement on a session that was closed since had resolved. */
	protected void resetState()
	{
		cacheMode = 0;
		sourceParam = null;
		cached = null;
		useCachedView = false;
		viewFilter = null;
	}

	/** The most rows the statement returns: 1 for a single-row run, else the session's MaxRows (-1: all). */
	protected int getLimit()
	{
		return SqlModeUtil.isSingleRow(mode) ? 1 : connection.getInt("MaxRows", -1);
	}

	/** The session's query pipeline; the first statement of a session that has none makes it. */
	@Override
	protected ColumnCatalog getColumnCatalog() throws Exception
	{
		// Locking the session lets only one statement create its pipeline; later statements reuse
		// the stored one.
		synchronized (connection)
		{
			ColumnCatalog catalog = connection.getColumnCatalog();
			if (catalog == null)
			{
				catalog = ProviderRegistry.createPipeline(connection, null);
				connection.setColumnCatalog(catalog);
			}
			return catalog;
		}
	}

	/** Makes the translator that describes the select expressions of a statement as columns. */
	protected ExpressionTranslator createTranslator(ConnectionSettings2 session, Command2 statement)
	{
		return new ExpressionTranslator(session, statement);
	}

	/** Whether the query names its table by a parameter (FROM @name). */
	private static boolean usesTableParameters(RootNode root)
	{
		ConnectionHandle2 t = root.getFrom();
		// A table name starting with "@" is read as a parameter, and bindTableParameters then
		// requires a value for it.
		return t != null && t.getName() != null && t.getName().startsWith("@");
	}

	/** The query with its table parameter replaced by the table the parameter's value names. */
	private QuerySource bindTableParameters(QuerySource q) throws Exception
	{
		QuerySource copy = (QuerySource) q.clone();
		RootNode root = copy.getRoot();
		ConnectionHandle2 t = root.getFrom();
		for (Parameter p : parameters)
		{
			// A parameter matches with or without its leading "@"; the first match wins, and the
			// query's table alias is kept.
			if (StringUtil.equalsIgnoreCase(p.getName(), t.getName()) || StringUtil.equalsIgnoreCase("@" + p.getName(), t.getName()))
			{
				root.setFrom(ConnectionHandle2.parse(p.getValueAsString()).alias(t.getAlias()).build());
				return copy;
			}
		}
		// A table parameter with no matching parameter ends the run here.
		throw ErrorBuilder.create(ErrorCategory.STMT, "No value is given for the table parameter {0}.", t.getName());
	}

	/**
	 * Set the cache mode for this query
	 */
	public void setCacheMode(int cacheMode)
	{
		this.cacheMode = cacheMode;
	}

	/**
	 * Verify that we have the ability to cache the query...
	 */
	@Override
	protected void checkCacheable() throws Exception {
		// The connection is checked only when caching is requested: error 240 if there is no
		// connection, 201 if it cannot cache.
		if ((getOptions() & 2) > 0) {
			if (connection == null)
				throw ErrorMessages.createError(240);
			else if (!connection.supportsCaching())
				throw ErrorMessages.createError(201);
		}
	}

	/**
	 * Perform setup for query
	 */
	@Override
	public void prepareExecution() throws Exception
	{
		super.prepareExecution();

		// A session that is no longer connected must not reuse a plan, ExecSp source or view
		// filter resolved earlier.
		if (!connection.isConnected())
			resetState();
		
		// selectInto defaults to true, so SELECT INTO is rejected unless a subclass clears it.
		if (selectInto && query.getStatementType() == StatementType.SELECTINTO) {
			raiseFeatureError(512, "SELECTINTO"); //$NON-NLS-1$
		}
	}

	/**
	 * Determines the cache mode to use when building the result for the query
	 */
	@Override
	public void resolveCacheMode() throws Exception
	{
		// An explicit mode is kept. CACHE statements always get 1, even with AutoCache on;
		// AutoCache gives other statements 2.
		if (cacheMode == 0)
		{
			// Without an explicit cache source, use AutoCache when it is enabled
			if ((query.getStatementType() != StatementType.CACHE)
					&& connection.getBoolean("autocache", false)) { //$NON-NLS-1$
				cacheMode = 2; // This will resolve to an AutoCache operation
			} else {
				cacheMode = 1;
			}
		}
		
		if (query.getRoot() != null && query.getRoot().getColumns() != null) {
			SqlValidator validator = new SqlValidator();
			validator.validate(query);
		}

		// No caching in SQL mode
		if (!SqlModeUtil.isEnabled(mode))
			super.resolveCacheMode();
	}

	/**
	 * Builds the result of the query: schema-only results in SQL mode, table value
	 * functions, cached views, AutoCache or the base result.
	 */
	@Override
	public RowCursor buildResult() throws Exception
	{
		// Order matters: SQL mode first, then CACHE/REPLICATE, offline, table-valued function,
		// cached view, AutoCache, and finally the base result.
		boolean sqlMode = SqlModeUtil.isEnabled(mode);
		if (sqlMode)
		{
			RootNode root = this.query.getRoot();
			if (isCacheableStatement(root)) {
				// An ExecSp function in SQL mode; if its result is null, none of the non-SQL-mode
				// branches apply, so only the cached view or the base result remains.
				if (root != null && root.getTable() != null && StringUtil.equalsIgnoreCase("ExecSp", root.getTable().getName())) {
					RowCursor base = buildExecSpResult();
					if (base != null) {
						return base;
					}
				}
			} else if (root != null && !connection.getBoolean(ConnectionSetting.SupportSchemaOnlyQuery, false)) {
				// With no table name, every column must carry table metadata, and the schema is
				// projected over an empty cursor.
				if (root != null && StringUtil.isEmpty(root.getTableName())) {
					// Every column must have table information associated with it.
					for (Expression2 next : root.getColumns()) {
						if (ConditionBuilder.hasTableMetadata(next) == false)
							throw ErrorBuilder.create(ErrorCategory.STMT, "The table name is not specified."); //$NON-NLS-1$
					}

					// Here we build up an empty RowCursor to represent the
					// ideal schema
					RowCursor schemaOnly = (new TaskRunner(connection, null)).load(new ColumnInfo[0], new Vector<Vector>()).getCursor();

					SourceOptions sourceOptions = new SourceOptions(connection, null, new ColumnInfo[0]);
					sourceOptions.setOption(ConnectionSetting.SourceResolvesFunctions, "Disable");

					ProjectionRunner projection = new ProjectionRunner(connection, query.getStatement(), schemaOnly);
					projection.setColumnSpec(schemaOnly.getColumnDefinitions());
					projection.setOptions(sourceOptions);
					projection.setStrict(false);

					projection.execute();

					return projection;
				}
				// Each select expression is described through the binder, and the first binder
				// error stops the loop.
				QuerySource q2 = query;
				ParamBinder binder = new ParamBinder(connection.getBoolean(ConnectionSetting.FlexibleSchema, false));
				// Bind the startRows into the binder...
				binder.setStartRows(q2.getRoot().getOffset());
				
				// Bind in sql parameter metadata
				binder.setParameterMetadata(q2.getParameters());

				// Get the list of expressions from the query
				ExpressionList selectList = q2.getRoot().getSelectList();

				ExpressionTranslator translator = createTranslator(connection, q2.getStatement());
				for(int i=0; i < selectList.size(); i++) {
					Expression2 expression = (Expression2) selectList.get(i);

					translator.translate(expression, binder);
					if (binder.getError() != null) {
						throw binder.getError();
					}
				}

				// Build the metadata table here...
				if (sourceParam == null) {
					// Without a resolved ExecSp source, only the empty schema is returned;
					// otherwise the procedure is run.
					return (new TaskRunner(connection, null)).load(binder.getSchema(), new Vector<Vector>()).getCursor();
				}
				return ExecSpResolver.execute(connection, query, sourceParam);
			}
		}

		// CACHE / REPLICATE [name] [SELECT ...] [WITH TRUNCATE | DROP]: copy the rows into the cache database
		if (!sqlMode && query.getStatement() instanceof StatementBase
		&&	(query.getStatementType() == StatementType.CACHE || query.getStatementType() == StatementType.REPLICATE)) {
			StatementBase s = (StatementBase) query.getStatement();
			// TRUNCATE or DROP set to "true" rebuilds the cached table; a tolerance of 0 is
			// passed.
			return cacheTable(s.getTable(), s.getSelect(), "true".equalsIgnoreCase(s.getOption("TRUNCATE")) || "true".equalsIgnoreCase(s.getOption("DROP")), 0);
		}

		// Offline: the cache database answers
		if (!sqlMode && connection.isOffline() && query.getRoot() != null)
			return CacheLoader.select(connection, query);

		if (!SqlModeUtil.isEnabled(mode)
		&&	isTableValueFunction(query)) {
			// The prepared plan stays in cached, and at most getLimit() rows are read.
			CacheProvider factory = new QueryCacheFactory(connection, connection.getPoolKey());
			cached = factory.prepare(new LogSink2(query, mode, null, null));

			return factory.execute(cached, parameters, getLimit());
		}

		if (useCachedView)
		{	// A cached view is available - use it directly
			QuerySource viewQuery = resolveHandle();
			RowSet dataSource = new RowSet(connection, viewQuery.getStatement(), new ArrayList<>());
			dataSource.setFilter(viewFilter);
			return dataSource;
		}

		// The UserViewsSchemaName value is compared with each table's schema as one name. A query
		// touching that schema is never AutoCached.
		String schemaNames = connection.getProperty("UserViewsSchemaName");
		if (StringUtil.isEmpty(schemaNames)) {
			schemaNames = "UserViews";
		}

		SchemaNameMatcher userViewMatcher = new SchemaNameMatcher(schemaNames);
		userViewMatcher.scan(this.query.getStatement());

		// Only perform autocaching when enabled, outside of SQL mode
		// and when no user view schema is referenced
		if (sqlMode == false && userViewMatcher.isMatched() == false && cacheMode == 2) {
			ExpressionList tables = ConditionBuilder.getTables(query.getStatement());

			// Step 1 - Download and cache all tables in this query.
			try {
				// Every table is cached before the query runs, with CacheTolerance defaulting to
				// 600; any failure becomes a single AutoCache error.
				for (int i = 0; i < tables.size(); i++) {
					ConnectionHandle2 t = (ConnectionHandle2) tables.get(i);

					cacheTable(t, null, false, connection.getInt("CacheTolerance", 600));//$NON-NLS-1$
				}
			} catch (Exception ex) {
				throw ErrorBuilder.createWithCause(ErrorCategory.STMT, "AutoCache execution failed. Please delete the cache data or disable AutoCache and try again. Error:{0}", ex, StringUtil.messageOf(ex));
			}

			// Step 2 - Execute the query with custom processing on the column mapping...
			
			QuerySource cacheQuery = (QuerySource)query.clone();

			CacheOptions opts = CacheOptions.create(connection.getProperty("CacheOptions"), null, null);

			int sz = tables.size();

			// Maps two-part column names to their generated unique names,
			// and generated names to the column metadata
			Hashtable names = new Hashtable<>();
			Hashtable colMetadata = new Hashtable<>();

			ColumnRegistry aliases = new ColumnRegistry();
			
			// Step 2-A: Establish unique names for all table columns...
			for (int i=0; i<sz; i++) {
				ConnectionHandle2 table = (ConnectionHandle2) tables.get(i);
				ColumnList2 cols = new ColumnList2(getColumnCatalog().getColumns(table.getCatalog(), table.getSchema(),
						table.getName(), null));

				int columnCount = cols.getCount();
				for (int j = 0; j < columnCount; j++) {
					ColumnInfo column = (ColumnInfo) cols.getItem(j);
					String uniqueName = NameGenerator.generateUniqueName(names, table, column.getColumnName(), opts.nameMode, !opts.preserveCase);
					// names is keyed by "qualifiedName[column]" and colMetadata by the generated
					// name, so a cached result column can be traced back to its source table
					// column.
					names.put(StringUtil.normalize(table.getQualifiedName() + "[" + column.getColumnName() + "]"), uniqueName);
					colMetadata.put(uniqueName, column);
					
					// Also, register this name in the column registry.
					aliases.register(table.getCatalog(), table.getSchema(), table.getName(), column.getColumnName());
					aliases.registerAlias(table.getCatalog(), table.getSchema(), table.getName(), column.getColumnName(), uniqueName);
				}
			}
			
			// The clone's column references are rewritten to the generated names that the cache
			// database uses.
			aliases.apply(cacheQuery);
			
			// Step 3: Finally, execute the query...
			ResultCollector collector = new ResultCollector();
			collector.setMode(SqlModeUtil.METADATA);
			collector.setQuery(cacheQuery);

			// ... on the cache database
			RowCursor cachedRows = CacheLoader.select(connection, cacheQuery);

			ColumnInfo[] cols = cachedRows.getColumnDefinitions();
			ColumnInfo[] remappedCols = new ColumnInfo[cols.length];

			QuerySource resolved = query;
			// Table parameters are bound so the select list refers to the real table.
			if (query.getRoot() != null && usesTableParameters(query.getRoot())) {
				resolved = bindTableParameters(query);
			}

			// Iterate through the columns...
			ExpressionList select = resolved.getRoot().getSelectList();

			// Result column i is paired with select expression i, and any extra columns pair with
			// the last expression. For example, SELECT a, * giving 4 columns pairs columns 1 to 3
			// with '*'.
			for (int i = 0; i < cols.length; i++) {
				// Correlate each result column with the select expression at the same
				// index and carry the column properties over into the end result
				BaseExpression e = (BaseExpression) select.get(Math.min(i, select.size() - 1));
				ColumnInfo col = cols[i];

				ColumnInfo tableColumn = (ColumnInfo) colMetadata.get(col.getColumnName());

				// A wildcard with known table metadata keeps the table's own names; an unknown
				// column gets no table; any other column is renamed to its expression.
				if (tableColumn != null && e.isWildcard()) {
					// SELECT *: the column of the table under its own name
					remappedCols[i] = (ColumnDescriptor2.create(i, tableColumn.getTableName(), tableColumn.getTableName(), tableColumn.getColumnName(), tableColumn.getColumnName(), tableColumn));
				} else if (tableColumn == null) {
					remappedCols[i] = (ColumnDescriptor2.create(i,
							null, /* tableName */
							null,/*tableAlias */
							e.getName(),
							(e.hasAlias()) ? e.getAlias()
							: e.getName(), col));
				} else {
					// We have the previous metadata. Just change the name
					// and put the mapped meta-data in place
					remappedCols[i] = (ColumnDescriptor2.create(i, tableColumn.getTableName(), /* tablename */
							(e.getTable() == null) ? tableColumn.getTableName() : e.getTable().getAlias(), /* alias */
							e.getName(),
							(e.hasAlias()) ? e.getAlias()
							: e.getName(), tableColumn));
				}
			}

			return new ResultTable(connection, cachedRows, remappedCols);
		}

		return buildBaseResult();
	}
	
	@Override
	public void bindParameters(QuerySource q2) throws Exception {
		super.bindParameters(q2);
	}

	/**
	 * Downloads a single table (or the rows of select, when given) into the cache, as the table handle
	 * names; truncate: the cached table is made anew. Gives the count of rows cached.
	 */
	private RowCursor cacheTable(ConnectionHandle2 handle, RootNode select, boolean truncate, int tolerance) throws Exception {
		QueryBuilder qb = QueryBuilder.create();

		TableRef ref = new TableRef(handle);

		qb.addTable(ref);

		// Create a new loader to populate the cache. 
		CacheLoader loader = new CacheLoader(truncate);
		loader.setContext(connection);
		loader.setQuery(select != null ? new SqlQuery(select) : SqlQuery.parse(qb.build()));
		loader.tableName = handle.getName();
		loader.setMode(SqlModeUtil.METADATA);
		loader.open();

		// The cache target is marked new when the catalog has no such table.
		if (getColumnCatalog().getTables(handle.getCatalog(), handle.getSchema(), handle.getName(), null).length == 0 && loader.target != null) {
			loader.target.isNew = true;
		}

		loader.cacheTolerance = tolerance;

		// If we have no user name and password, use the connection's credentials
		if (loader.target != null && StringUtil.isEmpty(loader.target.user)) {
			// An empty cache user or password falls back to the session's own User and Password.
			loader.target.user = connection.get("User");
		}

		if (loader.target != null && StringUtil.isEmpty(loader.target.password)) {
			loader.target.password = connection.get("Password");
		}

		return loader.run(new QuerySettings());
	}

	/**
	 * Resolves the handle for the command.
	 */
	protected QuerySource resolveHandle() throws Exception {
		return resolveHandleForSchema((String) null/*schema*/);
	}

	/**
	 * Resolves the handle for the command, rewriting the query when
	 * it uses tables as parameters
	 */
	protected QuerySource resolveHandleForSchema(final String schema) throws Exception {
		initialize();

		QuerySource resolved = query;
		
		if (query.getRoot() != null && usesTableParameters(query.getRoot())) {
			resolved = bindTableParameters(query);
		}

		return resolved;
	}

	/**
	 * Builds and return a row cursor based on the base result of a query/view.
	 */
	protected abstract RowCursor buildBaseResult() throws Exception;
	
	/**
	 * Build EXEC SP result set
	 */
	private RowCursor buildExecSpResult() throws Exception {
		RootNode root = query.getRoot();
		if (root != null) {
			ConnectionHandle2 table = root.getTable(); 
			if (table != null && table.isTableValueFunction() && StringUtil.equalsIgnoreCase("ExecSp", table.getName())) {
				// Get the parameters for the query
				ExpressionList params = table.getFunction().getParameters();

				// There is no parameter defined. This is an error...
				if (params == null || params.size() <= 0) {
					throw ErrorBuilder.create(ErrorCategory.STMT, "There are no parameters specified in the ExecSP TableValueFunction.");
				}

				// The first ExecSp parameter must be a literal; it is resolved to the procedure
				// source.
				Literal source = (Literal) params.get(0);
				sourceParam = ExecSpResolver.resolveSource(source);
			}
		}
		// Runs even when this call resolved nothing, using whatever sourceParam holds.
		return (ExecSpResolver.execute(connection, query, sourceParam));
	}

	/**
	 * Subqueries are followed down, so a statement is cacheable only when its innermost FROM is a
	 * table-valued function.
	 */
	private static boolean isCacheableStatement(RootNode q) {
		if (q != null) {
			ConnectionHandle2 t = q.getTable();
			if (t != null) {
				if (t.isSubquery()) {
					return isCacheableStatement(t.getSubquery());
				} else if (t.isTableValueFunction()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Unlike isCacheableStatement, only the top-level table is examined.
	 */
	private static boolean isTableValueFunction(QuerySource query) {
		if (query.getRoot() != null) 
		{
			ConnectionHandle2 t = query.getRoot().getTable();
			if (t != null) 
			{
				if (t.isTableValueFunction()) 
					return true;
			}
		}

		return false;
	}
	
	/** Internal Class to allow the scanning of a query to validate a single
	 * schema reference.  We can use this method to determine if such a 
	 * reference has been made as part of the query		
	 */
	class SchemaNameMatcher extends ExpressionRewriter3 {
		private boolean matched;
		private String schemaName;

		public SchemaNameMatcher(String schemaName) {
			this.schemaName = schemaName;
			matched = false;
		}

		public boolean isMatched() {
			return matched;
		}

		/** Override table to watch for tables that match the provided schema name. 
		 */
		@Override
		protected ConnectionHandle2 visitTable(ConnectionHandle2 table) throws Exception {
			// Schemas are compared without regard to case, and once a match is found the flag
			// stays set for the scan.
			if (StringUtil.equalsIgnoreCase(table.getSchema(), this.schemaName)) {
				this.matched = true;
			}

			return super.visitTable(table);
		}

	}	/* class SchemaNameMatcher */

}	/* class CachedQueryBuilder */
