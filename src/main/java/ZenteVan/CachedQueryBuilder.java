package ZenteVan;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Query builder that handles result caching (cached query, cached view).
 */
public abstract class CachedQueryBuilder extends ConnectionContext
{
	protected int cacheMode = 0;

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
		if ((getOptions() & 2) > 0) {
			if (context == null)
				throw ErrorMessages.createError(240);
			else if (!context.supportsCaching())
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

		if (!context.isInitialized())
			resetState();
		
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
		if (cacheMode == 0)
		{
			// Without an explicit cache source, use AutoCache when it is enabled
			if ((query.getCacheSource() == null)
					&& connection.getBooleanProperty("autocache", false)) { //$NON-NLS-1$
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
		if (!flags.isSqlMode())
			super.resolveCacheMode();
	}

	/**
	 * Builds the result of the query: schema-only results in SQL mode, table value
	 * functions, cached views, AutoCache or the base result.
	 */
	@Override
	public RowCursor buildResult() throws Exception
	{
		boolean sqlMode = SqlModeUtil.isEnabled(sqlModeOption);
		if (sqlMode)
		{
			RootNode q = this.query.getRoot();
			if (isCacheableStatement(q)) {
				if (q != null && q.getTable() != null && StringUtil.equalsIgnoreCase("ExecSp", q.getTable().getName())) {
					RowCursor base = buildExecSpResult();
					if (base != null) {
						return base;
					}
				}
			} else if (!connection.getBooleanSetting(ConnectionSetting.SupportSchemaOnlyQuery, false)) {
				if (q != null && (q.getTableName()).equals("")) {
					// Every column must have table information associated with it.
					for (Expression2 next : q.getColumns()) {
						if (ConditionBuilder.hasTableMetadata(next) == false)
							throw ErrorBuilder.create(ErrorCategory.STMT, "The table name is not specified."); //$NON-NLS-1$
					}

					// Here we build up an empty RowCursor to represent the
					// ideal schema
					RowCursor schemaOnly = (new TaskRunner(connection, null)).load(new ColumnInfo[0], new Vector<Vector>()).getCursor();

					SourceOptions sopts = new SourceOptions(connection, null, new ColumnInfo[0]);
					sopts.setOption(ConnectionSetting.SourceResolvesFunctions, "Disable");

					ProjectionRunner pj = new ProjectionRunner(connection, query.getStatement(), schemaOnly);
					pj.setColumnSpec(new ColumnSpec(schemaOnly.getColumns()));
					pj.setOptions(sopts);
					pj.setStrict(false);

					pj.execute();

					return pj;
				}
				QuerySource q2 = query;
				ParamBinder binder = new ParamBinder(connection.getBooleanSetting(ConnectionSetting.FlexibleSchema, false));
				// Bind the startRows into the binder...
				binder.setStartRows(q2.getStatement().getStartRows());
				
				// Bind in sql parameter metadata
				binder.setParameterMetadata(context.getParameterMetadata());

				// Get the list of expressions from the query
				ExpressionList wExpressions = q2.getStatement().getSelectList();

				ExpressionTranslator eb = createTranslator(connection, q2.getStatement());
				for(int i=0; i < wExpressions.size(); i++) {
					Expression2 ex = (Expression2) wExpressions.get(i);

					eb.translate(ex, binder);
					if (binder.getError() != null) {
						throw binder.getError();
					}
				}

				// Build the metadata table here...
				if (sourceParam == null) {
					return (new TaskRunner(context, null)).load(binder.getSchema().toColumns(), new Vector<Vector>()).getCursor();
				}
				return (new TaskRunner(connection, null)).runQuery(query, binder.getSchema(), null, sourceParam);
			}
		}

		if (!flags.isSqlMode()
		&&	isTableValueFunction(query)) {
			CacheProvider factory = new QueryCacheFactory(context, connection.getCredentialsKey());
			cached = factory.prepare(new LogSink2(query, getFlags(), null, null));

			return factory.execute(cached, queryParams, getExecutionFlags());
		}

		if (useCachedView)
		{	// A cached view is available - use it directly
			QuerySource cqOnView = resolveHandle();
			RowSet dataSource = new RowSet(connection, cqOnView.getStatement(), new ArrayList<>());
			dataSource.setFilter(viewFilter);
			return (new TaskRunner(connection, dataSource)).filter(new EmptyFilter(), cqOnView.getStatement(), true)
					.getCursor();
		}

		String schemaNames = context.getProperty("UserViewsSchemaName");
		if (StringUtil.isEmpty(schemaNames)) {
			schemaNames = "UserViews";
		}

		SchemaNameMatcher m = new SchemaNameMatcher(schemaNames);
		m.scan(this.query);

		// Only perform autocaching when enabled, outside of SQL mode
		// and when no user view schema is referenced
		if (sqlMode == false && m.isMatched() == false && cacheMode == 2) {
			ExpressionList tables = ConditionBuilder.getTables(query.getStatement());

			// Step 1 - Download and cache all tables in this query.
			try {
				for (int i = 0; i < tables.size(); i++) {
					ConnectionHandle2 t = (ConnectionHandle2) tables.get(i);

					cacheTable(t);
				}
			} catch (Exception ex) {
				throw ErrorBuilder.createWithCause(ErrorCategory.STMT, "AutoCache execution failed. Please delete the cache data or disable AutoCache and try again. Error:{0}", ex, StringUtil.messageOf(ex));
			}

			// Step 2 - Execute the query with custom processing on the column mapping...
			QueryExecutor execRef = new QueryExecutor();
			
			QuerySource q2 = (QuerySource)query.clone();

			CacheOptions opts = CacheOptions.create(connection.getCacheSettings(), null, null);

			int sz = tables.size();

			// Maps two-part column names to their generated unique names,
			// and generated names to the column metadata
			Hashtable names = new Hashtable<>();
			Hashtable colMetadata = new Hashtable<>();

			ColumnRegistry aliases = new ColumnRegistry();
			
			// Step 2-A: Establish unique names for all table columns...
			for (int i=0; i<sz; i++) {
				ConnectionHandle2 table = (ConnectionHandle2) tables.get(i);
				ColumnList2 cols = DriverInfo.getColumns(connection, table.getCatalog(), table.getSchema(),
						table.getName());

				int szx = cols.getCount();
				for (int j = 0; j < szx; j++) {
					ColumnInfo colx = (ColumnInfo) cols.getItem(j);
					String tmp = NameGenerator.generateUniqueName(names, table, colx.getName(), opts.nameMode, !opts.preserveCase);
					names.put(StringUtil.normalize(table.getQualifiedName() + "[" + colx.getName() + "]"), tmp);
					colMetadata.put(tmp, colx);
					
					// Also, register this name in the column registry.
					aliases.register(table.getCatalog(), table.getSchema(), table.getName(), colx.getName());
					aliases.registerAlias(table.getCatalog(), table.getSchema(), table.getName(), colx.getName(), tmp);
				}
			}
			
			aliases.apply(q2);
			
			// Step 3: Finally, execute the query...
			ResultCollector dctx = new ResultCollector();
			dctx.setMode(1/* Schema only */);
			dctx.setQuery(q2);

			execRef.setContext(context);
			execRef.setQuery(q2);
			execRef.setMode(1/* Schema Only to get metadata */);
			execRef.open();
			execRef.setTempDatabase(connection.getTempDatabase(false));

			RowCursor starting = execRef.execute(queryParams);

			ColumnInfo[] cols = starting.getColumns();
			ColumnInfo[] remappedCols = new ColumnInfo[cols.length];

			QuerySource resolved = query;
			if (query.getRoot() != null && query.getRoot().usesTableParameters()) {
				resolved = QueryRewriter.rewrite(query, this);
			}

			// Iterate through the columns...
			ExpressionList select = resolved.getStatement().getSelectList();

			for (int i = 0; i < cols.length; i++) {
				// Correlate each result column with the select expression at the same
				// index and carry the column properties over into the end result
				Expression2 e = (Expression2) select.get(i);
				ColumnInfo col = cols[i];

				ColumnInfo prev = (ColumnInfo) colMetadata.get(col.getName());

				if (prev == null) {
					remappedCols[i] = (ColumnDescriptor2.create(i,
							null, /* tableName */
							null,/*tableAlias */
							e.getColumnName(),
							(e.hasAlias()) ? e.getAlias()
							: e.getColumnName(), col));
				} else {
					// We have the previous metadata. Just change the name
					// and put the mapped meta-data in place
					remappedCols[i] = (ColumnDescriptor2.create(i, prev.getTableName(), /* tablename */
							(e.getTableRef() == null) ? prev.getTableName() : e.getTableRef().getAliasName(), /* alias */
							e.getColumnName(),
							(e.hasAlias()) ? e.getAlias()
							: e.getColumnName(), prev));
				}
			}

			return new ResultTable(connection, starting, remappedCols);
		}

		return buildBaseResult();
	}
	
	@Override
	public void bindParameters(QuerySource q2) throws Exception {
		super.bindParameters(q2);
	}

	/**
	 * Downloads a single table into the cache.
	 */
	private void cacheTable(ConnectionHandle2 handle) throws Exception {
		QueryBuilder qb = QueryBuilder.create();

		TableRef ref = new TableRef(null);
		ref.setTable(handle);

		qb.addTable(ref);

		// Create a new loader to populate the cache. 
		CacheLoader loader = new CacheLoader(false);
		loader.setContext(context);
		loader.setQuery(QuerySource.fromStatement(qb.build()));
		loader.setMode(1/* Schema Only to get metadata */);
		loader.open();

		if (context.findTables(handle.getCatalog(), handle.getSchema(), handle.getName()).length == 0 && loader.target != null) {
			loader.target.isNew = true;
		}

		loader.cacheTolerance = connection.getIntProperty("CacheTolerance", 600);//$NON-NLS-1$

		// If we have no user name and password, use the connection's credentials
		if (loader.target != null && StringUtil.isEmpty(loader.target.user)) {
			loader.target.user = connection.getCredentials().getUser();
		}

		if (loader.target != null && StringUtil.isEmpty(loader.target.password)) {
			loader.target.password = connection.getCredentials().getPassword();
		}

		loader.run(new QuerySettings());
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

		QuerySource q2 = query;
		
		if (query.getRoot() != null && query.getRoot().usesTableParameters()) {
			q2 = QueryRewriter.rewrite(query, this);
		}

		return q2;
	}

	/**
	 * Builds and return a row cursor based on the base result of a query/view.
	 */
	protected abstract RowCursor buildBaseResult() throws Exception;
	
	/**
	 * Build EXEC SP result set
	 */
	private RowCursor buildExecSpResult() throws Exception {
		RootNode q = query.getRoot();
		if (q != null) {
			ConnectionHandle2 s2 = q.getTable(); 
			if (s2 != null && s2.isTableValueFunction() && StringUtil.equalsIgnoreCase("ExecSp", s2.getName())) {
				// Get the parameters for the query
				ExpressionList params = s2.getFunction().getParameters();

				// There is no parameter defined. This is an error...
				if (params == null || params.size() <= 0) {
					throw ErrorBuilder.create(ErrorCategory.STMT, "There are no parameters specified in the ExecSP TableValueFunction.");
				}

				ParamExpression ex2 = (ParamExpression) params.get(0);
				sourceParam = ExecSpResolver.resolveSource(ex2);
			}
		}
		return (ExecSpResolver.execute(context, query, sourceParam));
	}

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
		protected ConnectionHandle2 visitTable(ConnectionHandle2 t2) throws Exception {
			if (StringUtil.equalsIgnoreCase(t2.getSchema(), this.schemaName)) {
				this.matched = true;
			}

			return super.visitTable(t2);
		}

	}	/* class SchemaNameMatcher */

}	/* class CachedQueryBuilder */
