/*
 * Runs bulk INSERT, UPDATE and DELETE against BigQuery tables, using rows held in the session's
 * in-memory TableStore. executeInsertSelect gets its rows from a temp table, from a client-side
 * view copied into memory, or from the INSERT's own VALUES. executeInsert then hands those rows to
 * the inserter that insertMode selects. executeBulkUpdate and executeBulkDelete read filter rows
 * from a temp table and upload them into a temporary BigQuery table. They run a MERGE joining that
 * table to the target, then delete it. The tempTables map is shared: in dml mode executeInsert
 * puts column sets into it, and buildMergeQuery passes it to the SQL writer, so setTempTables
 * should be called first.
 */
package ZenteVan;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class TableLoader
{
	private ExecutionContext4 connection;
	private InsertedRow jobConfig;
	private ConnectionSettings2 session;
	private QuerySource statement;
	private QuerySettings context;
	/**
	 * Chooses the inserter in executeInsert: streaming, upload, gcsstaging or dml, compared
	 * case-sensitively; any other value makes executeInsert throw.
	 */
	private String insertMode;
	
	// Column sets of in-memory tables, keyed by lower-cased table name
	private Hashtable<String, ColumnList2> tempTables;
	
	
	public TableLoader(
		ExecutionContext4 connection,
		InsertedRow jobConfig,
		ConnectionSettings2 session,
		QuerySource statement,
		QuerySettings context,
		String insertMode)
	{
		this.connection = connection;
		this.jobConfig = jobConfig;
		this.session = session;
		this.statement = statement;
		this.context = context;
		this.insertMode = insertMode;
	}
	
	/**
	 * The map is kept by reference, so entries that executeInsert adds in dml mode are visible to
	 * the caller that supplied it.
	 */
	public void setTempTables(Hashtable<String, ColumnList2> tempTables)
	{
		this.tempTables = tempTables;
	}

	/**
	 * Builds the inserter for insertMode, prepares the destination dataset and passes the source
	 * rows through it. columnIndices picks the cursor columns that line up, one for one, with
	 * columnMetadata. When prepareResults is true, the inserter gets the session's memory store
	 * and polling is on. The bulk UPDATE and DELETE paths pass false, so their inserter gets a
	 * null store.
	 */
	private void executeInsert(
		InsertedRow config,
		int[] columnIndices,
		ColumnMetadata2[] columnMetadata,
		ResultCursor source,
		ConnectionHandle2 table,
		boolean prepareResults)
	throws SqlException
	{
		AbstractQueryJob inserter;
		TableStore memoryStore = null;
		if (prepareResults)
			memoryStore = session.getMemoryStore();

		if (insertMode.equals("streaming"))
		{
			// StreamBatchSize defaults to 2621440 bytes and is clamped: zero, a negative value or
			// anything above 10485760 becomes 10485760, while 5000000 is kept.
			int maxBatchSize = StringUtil.parseInt(
				config.get("StreamBatchSize"), 2621440);
			if (maxBatchSize > 10485760
				|| maxBatchSize <= 0)
				maxBatchSize = 10485760;
			// StreamBatchRows defaults to 10000, and any value outside 1..10000 becomes 10000, so
			// 20000 is cut to 10000.
			int maxBatchRows = StringUtil.parseInt(
				config.get("StreamBatchRows"), 10000);
			if (maxBatchRows > 10000
				|| maxBatchRows <= 0)
				maxBatchRows = 10000;
			
			// Thread count, retry wait and retry count come from session properties, not from
			// config, with defaults of 5, 2000 and 4.
			String userConnection = session.getProperty("_userconnection");
			int parallelism = StringUtil.parseInt(session.getProperty("MaxThreads"), 5);
			int waitTime = StringUtil.parseInt(session.getProperty("RetryWaitTime"), 2000);
			int maxRetries = StringUtil.parseInt(session.getProperty("MaximumRequestRetries"), 4);
			
			inserter = new BulkInsertWriter(
				connection, config, memoryStore,
				userConnection, parallelism, waitTime, maxRetries);
			((BulkInsertWriter)
				inserter).setMaxRequestBytes(maxBatchSize);
			((BulkInsertWriter)
				inserter).setBatchRows(maxBatchRows);
		}
		else if (insertMode.equals("upload"))
		{
			boolean verbose = StringUtil.parseBoolean(
				config.get("WaitForBatchResults"), false);
			// Timeout and PollingInterval default to 2 and 1 and are passed unchanged to the
			// millisecond setters.
			int timeout = StringUtil.parseInt(session.getProperty("Timeout"), 2);
			int pollMs = StringUtil.parseInt(config.get("PollingInterval"), 1);
			inserter = new UploadDataCommand(
				connection, config, memoryStore);
			inserter.setVerbose(verbose);
			inserter.setTimeoutMs(timeout);
			inserter.setPollIntervalMs(pollMs);
		}
		else if (insertMode.equals("gcsstaging"))
		{
			int pollMs = StringUtil.parseInt(config.get("PollingInterval"), 1);
			int timeout = StringUtil.parseInt(session.getProperty("Timeout"), 2);
			inserter = new GcsStagedInserter(connection, config, memoryStore);
			inserter.setTimeoutMs(timeout);
			inserter.setPollIntervalMs(pollMs);
		}
		else if (insertMode.equals("dml"))
		{
			StatementBase insert;
			// An INSERT statement is reused as the DML to run; any other statement type gets a
			// synthetic INSERT built from the target table and the selected source columns.
			if (statement.getStatementType() == StatementType.INSERT)
			{
				insert = statement.getInsert();
				// the writer types the rows' values by the target's columns
				tempTables.put(StringUtil.toLowerCase(insert.getTable().getQualifiedName()), new ColumnList2(columnMetadata));
			}
			else
			{
				// Pretending to be INSERT INTO columns SELECT columns FROM...
				BigQueryTypeParser parser = new BigQueryTypeParser();
				SelectFilter select = new SelectFilter(parser);
				ExpressionList<BaseExpression> columns =
					new ExpressionList<BaseExpression>();
				// Source names are picked through columnIndices, so the i-th selected name pairs
				// with the i-th destination taken from columnMetadata; for example, indices {2,0}
				// pick the cursor's third and then first column.
				String[] resultColumnNames = source.getColumnNames();
				for (int columnIndex : columnIndices)
				{
					columns.add(new ColumnExpression(
						resultColumnNames[columnIndex]));
				}
				select.setColumns(columns);
				// The FROM clause names the fixed in-memory table dummy#Temp; the rows themselves
				// are passed to processRows below.
				select.setFrom(ConnectionHandle2.parse("dummy#Temp").build());
				
				insert = new StatementBase(parser, StatementType.INSERT);
				insert.setTable(table);
				insert.setSelect(select);
				ExpressionList<BaseExpression> destinations =
					new ExpressionList<BaseExpression>();
				for (ColumnMetadata2 column : columnMetadata)
				{
					destinations.add(new ColumnExpression(
						column.getName()));
				}
				insert.getColumns().addAll(destinations);

				ColumnList2 columnSet = new ColumnList2(columnMetadata);
				// This branch keys the column set by the bare table id, lower-cased, while the
				// INSERT branch keys it by the lower-cased qualified name.
				tempTables.put(StringUtil.toLowerCase(table.getTableId()), columnSet);
			}
			inserter = new DmlInsertExecutor(
				connection, config, memoryStore, insert, tempTables);
		}
		else
			throw ExceptionFactory.create(new ErrorInfo2(
				"Could not initialize " + insertMode + " insert manager"));
		
		// This runs only after an inserter was built, so an unknown insertMode throws before the
		// destination is touched.
		TableListing.prepareDestination(config, table.getProjectId(), table.getDatasetId(), true);
		inserter.setPolling(prepareResults);
		inserter.processRows(source, columnIndices, columnMetadata);
	}
	
	/**
	 * Only INSERT is accepted. Rows come, in order of preference, from a temp table named by the
	 * SELECT or from a client-side view copied into ViewLoadTable. When neither yields any rows,
	 * the INSERT's literal VALUES are loaded into DataLoadTable instead. An in-memory table
	 * created here is dropped after executeInsert returns.
	 */
	public void executeInsertSelect()
	throws SqlException
	{
		if (statement.getStatementType() != StatementType.INSERT)
		{
			throw ExceptionFactory.create(new ErrorInfo2(
				ErrorCategory.SQL,
				393220,
				"Only INSERT is allowed when using UseLegacySQL"));
		}
		
		TableStore memoryStore = session.getMemoryStore();
		boolean doDrop = false;
		RootNode selectRoot = statement.getInsert().getSelect();
		String sourceName = getSourceName(
			selectRoot);
		// An empty source name (no SELECT) passes this check; only a named source that is neither
		// a temp table nor a client view is rejected.
		if (!StringUtil.isEmpty(sourceName)
			&& !isSupportedSource(sourceName))
		{
			throw ExceptionFactory.create(new ErrorInfo2(
				ErrorCategory.SQL,
				393220,
				"Using INSERT SELECT in Upload or Streaming mode"
				+ " requires that you select from a #TEMP table"));
		}

		ResultCursor results = null;
		ExpressionList<BaseExpression> viewColumns = null;
		try
		{
			if (ConditionBuilder.isTempTable(sourceName))
			{
				// With an empty name, results stays null and the VALUES branch below is taken.
				results = StringUtil.isEmpty(sourceName) ? null
					: memoryStore.read(ConnectionHandle2.parse(sourceName).build());
			}
			else if (isSupportedSource(sourceName))
			{
				// Client-side views are first copied into an in-memory table
				doDrop = true;
				// ViewLoadTable is a fixed name, so any leftover copy is dropped first; errors
				// while dropping are ignored and the copy still runs.
				sourceName = "ViewLoadTable";
				ConnectionHandle2 viewTable = ConnectionHandle2.parse(sourceName).build();
				try {
					if (memoryStore.exists(viewTable))
						memoryStore.drop(viewTable);
				} catch (Exception e) {}
				copyQueryRows(memoryStore, viewTable);
				// viewColumns replaces the SELECT list later, so the view's wildcard maps to its
				// concrete columns.
				viewColumns = buildClientViewColumns();
				results = memoryStore.read(viewTable);
			}
		}
		catch (Exception e)
		{
			throw ExceptionFactory.wrap(e, new ErrorInfo2(
				"Could not get bulk DML source rows: " +
					StringUtil.errorMessage(e)));
		}
		
		ConnectionHandle2 table = statement.getTable();
		BulkSourceColumns source;
		// A source that exists but holds zero rows also falls through to the VALUES branch.
		if (results != null && results.getRowCount() > 0)
		{
			source = new BulkSourceColumns(
				results,
				viewColumns != null ? viewColumns : selectRoot.getColumns(),
				statement.getInsert().getColumns(),
				table,
				session);
		}
		else
		{
			// No source rows: load the INSERT values into an in-memory table
			doDrop = true;
			sourceName = "DataLoadTable";
			ConnectionHandle2 tableName = ConnectionHandle2.parse(sourceName).build();
			try { // shouldn't exist, but just to be safe...
				if (memoryStore.exists(tableName))
					memoryStore.drop(tableName);
			} catch (Exception e) {}
			ExpressionList<BaseExpression> columns;
			try
			{
				// The full target column list sizes each in-memory record, so VALUES that name
				// only some columns leave the others null.
				ColumnMetadata2[] columnMetadata = 
					session.getColumnCatalog().getColumns(
						table.getProjectId(),
						table.getDatasetId(),
						table.getTableId(), null);
				loadInMemoryValues(
					columnMetadata, memoryStore, tableName);

				results = memoryStore.read(tableName);

				columns = statement.getInsert().getColumns();
				// With no INSERT column list, every target column is used in catalog order, which
				// matches positional VALUES.
				if (columns.size() == 0)
				{
					columns = new ExpressionList<BaseExpression>();
					for (ColumnMetadata2 column : columnMetadata)
						columns.add(new ColumnExpression(column.getName()));
				}
			}
			catch (Exception e)
			{
				throw ExceptionFactory.wrap(e, new ErrorInfo2(
					"Could not load query values into in-memory table: " + StringUtil.errorMessage(e)));
			}
			// One list serves as both source and destination columns, because the in-memory table
			// was created from the target's own metadata.
			source = new BulkSourceColumns(results, columns, columns, table, session);
		}

		// prepareResults is true, so the inserter writes with the memory store and polling
		// enabled.
		executeInsert(jobConfig, source.columnIndices, source.columns, results, table, true);
		if (doDrop)
		{
			try
			{
				memoryStore.dropTable(sourceName);
			}
			catch (Exception e)
			{
				throw ExceptionFactory.wrap(e, new ErrorInfo2(
					"Could not drop in-memory table: " + StringUtil.errorMessage(e)));
			}
		}
	}
	
	/**
	 * Streaming is rejected. Key columns come from the source cursor's key columns if it has any,
	 * else from the catalog's primary keys. Every key must appear among the source columns, and at
	 * least one non-key column must too. Rows are uploaded to a temporary table with escaped
	 * column names, and a MERGE matching on the keys sets the non-key columns. finally deletes the
	 * temporary table; a MERGE failure is written to the result table instead of being thrown.
	 */
	public void executeBulkUpdate()
	throws SqlException
	{	
		if (insertMode.equals("streaming"))
		{
			throw ExceptionFactory.create(new ErrorInfo2(
				ErrorCategory.SQL, 393220,
				"InsertMode=Streaming not supported with bulk UPDATE"));
		}

		// 1) Read the filter values from the in-memory source table
		ResultCursor filterValues = getSourceRows(
			statement.getUpdate().getSelect());
		ConnectionHandle2 table = getTargetTable();
		BulkSourceColumns source = new BulkSourceColumns(
			filterValues,
			statement.getUpdate().getSelect().getColumns(),
			statement.getUpdate().getColumns(),
			table,
			session);

		// Keys are stored lower-cased with an unused value, so a name listed twice is counted
		// once.
		HashMap<String, String> keyColumns = new HashMap<String, String>();
		String keys[] = filterValues.getKeyColumns();
		if (keys != null && keys.length > 0)
			for (String key : keys)
				keyColumns.put(StringUtil.toLowerCase(key), "");
		else
		{
			PrimaryKeyInfo[] keysArray = null;
			try
			{
				keysArray = session.getColumnCatalog().getKeyInfo(
					table.getProjectId(), table.getDatasetId(), table.getTableId(), 0);
			}
			catch (Exception e)
			{
				throw ExceptionFactory.wrap(e, new ErrorInfo2(
					"Could not retrieve primary keys for bulk UPDATE: " +
						StringUtil.errorMessage(e)));
			}
			// An empty key list is an error, since the MERGE needs key columns to join on.
			if (keysArray.length == 0)
				throw ExceptionFactory.create(new ErrorInfo2(
					"Primary keys must be defined"
					+ " for bulk UPDATE support,"
					+ " either via schemas or PrimaryKeyIdentifiers"));

			for (PrimaryKeyInfo key : keysArray)
				keyColumns.put(StringUtil.toLowerCase(key.getColumnName()), "");
		}

		String region = getTableRegion(table);

		// Dots in names are replaced for the temporary table's columns, while source.columns keeps
		// the original names for the target side of the MERGE.
		ColumnMetadata2[] columnMetadata = new ColumnMetadata2[source.columns.length];
		for (int i = 0; i < columnMetadata.length; i++)
			columnMetadata[i] = withEscapedName(source.columns[i]);
		
		// Names are compared lower-cased; for example, keys {id} with source columns Id and Name
		// give keyCount 1 and valueCount 1.
		int keyCount = 0;
		int valueCount = 0;
		for (ColumnMetadata2 column : source.columns)
		{
			if (keyColumns.containsKey(StringUtil.toLowerCase(column.getName())))
				keyCount++;
			else
				valueCount++;
		}

		// Fails when a key is absent from the source: keys {id, region} with only id supplied give
		// 1 != 2. A key column supplied twice also fails, because keyCount then exceeds the map
		// size.
		if (keyCount != keyColumns.size())
		{
			String[] expected = new String[keyColumns.size()];
			int index = 0;
			// The message lists each expected key in backticks, in the map's enumeration order.
			for (Enumeration e = StringUtil.keys(keyColumns);
					e.hasMoreElements();)
			{
				expected[index] =
					"`" +
					e.nextElement() +
					"`";
				index++;
			}
			throw ExceptionFactory.create(new ErrorInfo2(
				ErrorCategory.SQL,
				393218,
				"Filters must be provided for all primary key columns: " +
					StringUtil.join(
						",",
						expected)));
		}

		if (valueCount == 0)
			throw ExceptionFactory.create(new ErrorInfo2(
				ErrorCategory.SQL,
				393218,
				"Must set at least one non-key column in a bulk UPDATE"));

		// 2) Create a temporary table in BigQuery and upload the rows
		String tempDataset = TableListing.getTempDataset(
			connection,
			jobConfig,
			table.getProjectId(),
			region,
			true);

		// The temporary dataset was requested in the target's region, and the table is created
		// before the try, so a failed creation leaves nothing for finally to delete.
		String tempTable = createTempTable(
			table.getProjectId(),
			tempDataset,
			table.getTableId(),
			columnMetadata);
		
		try
		{
			ConnectionHandle2 tempTableName =
				ConnectionHandle2.of(
					table.getProjectId(),
					tempDataset,
					tempTable).build();

			// The temporary table settings go on a copy, which leaves jobConfig's dataset and
			// table untouched for the MERGE job.
			InsertedRow inserterConfig = connection.newValue();
			StringUtil.copyProperties(jobConfig, inserterConfig, false);
			inserterConfig.set(
				"WaitForBatchResults", "true");
			inserterConfig.set("DatasetId", tempDataset);
			inserterConfig.set("TableId", tempTable);
			inserterConfig.set("DestinationTable", tempTable);

			// prepareResults is false here, so the inserter gets no memory store and polling stays
			// off.
			executeInsert(
				inserterConfig,
				source.columnIndices,
				columnMetadata,
				filterValues,
				tempTableName,
				false);

			// 3) MERGE the temporary table into the target, updating the non-key columns
			MergeStatement update = new MergeStatement(null);
			update.setTarget(table);
			update.setSource(tempTableName);

			update.setCondition(buildJoinCondition(
				table, tempTableName, source, keyColumns));
			ExpressionList actions = new ExpressionList();
			// Each non-key target column is set from the temp column with the escaped name; for
			// example, target a.b is set from temp a_cdflat_b.
			ExpressionList<BaseExpression> setters = new ExpressionList<BaseExpression>();
			for (ColumnMetadata2 column : source.columns)
			{
				if (!keyColumns.containsKey(StringUtil.toLowerCase(column.getName())))
					setters.add(new ColumnExpression(
						table,
						column.getName(),
						new ColumnExpression(tempTableName, escapeColumnName(column.getName()))));
			}
			actions.add(new MergeUpdateAction(setters));
			update.setActions(actions);

			// The MERGE text is written into Query on the shared jobConfig, which is then run as a
			// single query job.
			jobConfig.set("Query", buildMergeQuery(update, table));

			InsertedRow[] results = null;
			SqlException exception = null;
			try
			{
				// A failing query is caught rather than rethrown, so reportDmlResult can record
				// the error in the result table.
				results = connection.fetchAll(
					new QueryJob(),
					jobConfig);
			}
			catch (SqlException e) { exception = e; }
			reportDmlResult(results, exception, "UPDATED");
		}
		finally
		{
			deleteTempTable(table.getProjectId(), tempDataset, tempTable);
		}
	}
	
	/**
	 * Follows the same upload-then-MERGE steps as executeBulkUpdate, but skips the key checks and
	 * deletes matched target rows. The temporary table handle is built before the try, and finally
	 * deletes the table even when the upload or MERGE fails.
	 */
	public void executeBulkDelete()
	throws SqlException
	{
		if (insertMode.equals("streaming"))
		{
			throw ExceptionFactory.create(new ErrorInfo2(
				ErrorCategory.SQL, 393220,
				"InsertMode=Streaming not supported with bulk DELETE"));
		}

		// 1) Read the filter values from the in-memory source table
		ResultCursor filterValues = getSourceRows(
			statement.getDelete().getSelect());
		// The DELETE's SELECT list serves as both the source and the target column list.
		ExpressionList<BaseExpression> columns = statement.getDelete().getSelect().getColumns();
		ConnectionHandle2 table = getTargetTable();
		BulkSourceColumns source = new BulkSourceColumns(
			filterValues, columns, columns, table, session);

		String region = getTableRegion(table);

		ColumnMetadata2[] columnMetadata = new ColumnMetadata2[source.columns.length];
		for (int i = 0; i < columnMetadata.length; i++)
			columnMetadata[i] = withEscapedName(source.columns[i]);

		// 2) Create a temporary table in BigQuery and upload the rows
		String tempDataset = TableListing.getTempDataset(
			connection,
			jobConfig,
			table.getProjectId(),
			region,
			true);

		String tempTable = createTempTable(
			table.getProjectId(),
			tempDataset,
			table.getTableId(),
			columnMetadata);
		ConnectionHandle2 tempTableName =
			ConnectionHandle2.of(
				table.getProjectId(),
				tempDataset,
				tempTable).build();
		
		try
		{
			InsertedRow inserterConfig = connection.newValue();
			StringUtil.copyProperties(jobConfig, inserterConfig, false);
			inserterConfig.set(
				"WaitForBatchResults", "true");
			inserterConfig.set("DatasetId", tempDataset);
			inserterConfig.set("TableId", tempTable);
			inserterConfig.set("DestinationTable", tempTable);

			executeInsert(
				inserterConfig,
				source.columnIndices,
				columnMetadata,
				filterValues,
				tempTableName,
				false);

			// 3) MERGE the temporary table into the target, deleting matched rows
			MergeStatement update = new MergeStatement(null);
			update.setTarget(table);
			update.setSource(tempTableName);

			// A null key map makes the join use every source column, so a target row is deleted
			// only when all supplied columns equal those of some temp row.
			update.setCondition(buildJoinCondition(
				table, tempTableName, source, null));
			ExpressionList actions = new ExpressionList();
			actions.add(new MergeDeleteAction());
			update.setActions(actions);

			jobConfig.set("Query", buildMergeQuery(update, table));

			InsertedRow[] results = null;
			SqlException exception = null;
			try
			{
				results = connection.fetchAll(
					new QueryJob(),
					jobConfig);
			}
			catch (SqlException e) { exception = e; }
			reportDmlResult(results, exception, "DELETED");
		}
		finally
		{
			deleteTempTable(table.getProjectId(), tempDataset, tempTable);
		}
	}
	
	/**
	 * Replaces every dot, so address.city becomes address_cdflat_city; names without dots are
	 * returned unchanged.
	 */
	private String escapeColumnName(String columnName)
	{
		return columnName.replace(".", "_cdflat_");
	}
	
	/**
	 * Copies the column with only its name escaped, keeping its type, table name, default and
	 * collation.
	 */
	private ColumnMetadata2 withEscapedName(ColumnMetadata2 column)
	{
		return new ColumnMetadata2(column, column.getDataType(), column.getTableName(),
			column.getDefaultValue(), escapeColumnName(column.getName()), column.getCollation());
	}
	
	/**
	 * Creates the table through BigQueryTableCreator on a copy of jobConfig and returns the
	 * generated table id. Each column index gets a ColumnName/ColumnType pair, with the type read
	 * from the column's other:dataType property.
	 */
	private String createTempTable(
		String projectId, String datasetId, String table, ColumnMetadata2[] columns)
	throws SqlException
	{	
		String tableId = TableListing.tempTableName(
			jobConfig, table);
		
		InsertedRow inserterConfig = connection.newValue();
		StringUtil.copyProperties(jobConfig, inserterConfig, false);
		
		inserterConfig.set(
			"DataProjectId", projectId);
		inserterConfig.set("DatasetId", datasetId);
		inserterConfig.set("TableId", tableId);
		// A configured FixedExpirationTime is passed through as is; otherwise the current time in
		// milliseconds plus 24*60*60*1000 = 86400000 is used.
		String expirationTime = jobConfig.get("FixedExpirationTime");

		// Without a fixed expiration time the table expires one day from now
		if (StringUtil.isEmpty(expirationTime))
			expirationTime = "" + (
				(new DateTimeValue()).getMillis() + 24*60*60*1000l);
		inserterConfig.set("ExpirationTime", "" + expirationTime);
			
		for (int i = 0; i < columns.length; i++)
		{
			inserterConfig.setAt(
				"ColumnName", escapeColumnName(columns[i].getName()), i);
			inserterConfig.setAt(
				"ColumnType",
				columns[i].getProperty(
					"other:dataType"), i);
		}
		
		connection.fetchAll(
			new BigQueryTableCreator(), inserterConfig);
		
		return tableId;
	}
	
	/**
	 * Runs a DeleteTable job on a copy of jobConfig. A SqlException from it propagates, and when
	 * thrown from the bulk methods' finally it replaces any exception already in flight.
	 */
	private void deleteTempTable(String projectId, String datasetId, String tableId)
	throws SqlException
	{
		InsertedRow config = connection.newValue();
		StringUtil.copyProperties(jobConfig, config, false);
		config.set("DataProjectId", projectId);
		config.set("DatasetId", datasetId);
		config.set("TableId", tableId);

		connection.fetchAll(
			new DeleteTable(),
			config);
	}
	
	// Expands the wildcard of a client-side view into its fixed column list
	private ExpressionList<BaseExpression> buildClientViewColumns()
	throws SqlException
	{
		ExpressionList<BaseExpression> columns = new ExpressionList<BaseExpression>();
		RootNode selectRoot = statement.getInsert().getSelect();
		// The view name is matched lower-cased, so Datasets and DATASETS pick the same column
		// list.
		String viewName = selectRoot.getTableName().toLowerCase();
		String[] expandedColumns;
		if (viewName.equals("datasets"))
			expandedColumns = new String[] { "Id", "Kind", "FriendlyName", "DatasetReference_ProjectId", "DatasetReference_DatasetId" };
		else if (viewName.equals("projects"))
			expandedColumns = new String[] { "Id", "Kind", "FriendlyName", "NumericId", "ProjectReference_ProjectId" };
		else if (viewName.equals("partitionslist"))
			expandedColumns = new String[]  { "Id", "ProjectId", "DatasetId", "TableName", "ColumnName", "ColumnType", "Kind", "RequireFilter" };
		else if (viewName.equals("partitionsvalues"))
			expandedColumns = new String[] { "Id", "RangeLow", "RangeHigh", "RangeInterval" };
		else
		{
			throw ExceptionFactory.create(new ErrorInfo2(
				ErrorCategory.SQL,
				393220,
				"Unknown client-side view " + viewName));
		}
		// Each ConstantExpr in the SELECT list is replaced by all of the view's fixed columns,
		// qualified by the view table; other expressions are kept in their order.
		for (BaseExpression column : selectRoot.getColumns())
		{
			if (column instanceof ConstantExpr)
			{
				for (String columnName : expandedColumns)
					columns.add(new ColumnExpression(selectRoot.getTable(), columnName));
			}
			else
				columns.add(column);
		}
		return columns;
	}
	
	private void loadInMemoryValues(
		ColumnMetadata2 columnMetadata[],
		TableStore memoryStore,
		ConnectionHandle2 tempTableName)
	throws Exception
	{
		// Binary columns are stored as strings; each VALUES row becomes a record
		for (int i = 0; i < columnMetadata.length; i++)
		{
			// The array is changed in place, so the caller's columnMetadata also reports VARCHAR
			// for these columns afterwards.
			if (columnMetadata[i].getSqlType() == java.sql.Types.BINARY)
			{
				ColumnMetadata2 oldMetadata = columnMetadata[i];
				columnMetadata[i] = new ColumnMetadata2(
					oldMetadata.getDataType(),
					oldMetadata.catalog,
					oldMetadata.schemaName,
					oldMetadata.tableName,
					oldMetadata.getDefaultValue(),
					oldMetadata.columnName,
					oldMetadata.getCollation(),
					java.sql.Types.VARCHAR,
					oldMetadata.decimalDigits,
					oldMetadata.radix,
					oldMetadata.nullable,
					oldMetadata.charOctetLength,
					oldMetadata.flags,
					oldMetadata.typeName,
					oldMetadata.remarks,
					oldMetadata.extraProperties
				);
			}
		}
		memoryStore.create(tempTableName, columnMetadata);

		ExpressionList<BaseExpression> columns = statement.getInsert().getColumns();
		List<ExpressionList<Expression2>> newValues =
			statement.getInsert().getRows();
		// Each VALUES row fills a record sized to the full target. For example, INSERT (b) VALUES
		// ('x') into columns a, b stores [null, 'x'].
		for (int rowIndex = 0; rowIndex < newValues.size(); rowIndex++)
		{
			ExpressionList<Expression2> columnValues =
				newValues.get(rowIndex);
			Vector<String> recordValues = new Vector<String>();
			recordValues.setSize(columnMetadata.length);
			int columnIndex = 0;
			for (Expression2 item : columnValues)
			{
				String value;
				// Any non-literal value rejects the whole statement, even if earlier rows have
				// already been inserted into the in-memory table.
				if (!(item instanceof Literal))
				{
					throw ExceptionFactory.create(new ErrorInfo2(
						ErrorCategory.SQL,
						393220,
						"Only simple values can be used in INSERT"
						+ " with the current InsertMode."
						+ " Please set InsertMode=DML to run this query."));
				}
				else
				{
					LiteralValue literal = item.getValue();
					// SQL NULL becomes a null entry, and every other literal is stored as its
					// string form.
					if (literal.getType() == ValueKind.NULL)
						value = null;
					else
						value = literal.asString(null);
				}
					
				// With a column list, values are matched to target names case-insensitively; a
				// listed name with no match is skipped and leaves its slot null. Without a list,
				// values go by position.
				if (columns.size() > 0)
				{
					String columnName = columns.get(columnIndex).getName();
					for (int i = 0; i < columnMetadata.length; i++)
					{
						if (StringUtil.equalsIgnoreCase(
							columnMetadata[i].getName(),
							columnName))
						{
							recordValues.set(i, value);
							break;
						}
					}
				}
				else
				{
					recordValues.set(columnIndex, value);
				}
				columnIndex++;
			}
			memoryStore.insert(tempTableName, recordValues);
		}
	}
	
	private void copyQueryRows(
		TableStore memoryStore, ConnectionHandle2 tempTableName)
	throws Exception
	{
		copyQueryData(
			session, connection, statement, context,
			memoryStore, tempTableName);
	}
	
	// Runs the SELECT of the INSERT and stores every row as strings
	public static void copyQueryData(
		ConnectionSettings2 session,
		ExecutionContext4 connection,
		QuerySource statement,
		QuerySettings context,
		TableStore memoryStore,
		ConnectionHandle2 tempTableName)
	throws Exception
	{
		String queryText = statement.getInsert().getSelect().toString();
		RowSource source = session.getTaskFactory()
			.create(session, 1, queryText).executeQuery(context);
		ColumnInfo[] columns = source.getColumnDefinitions();
		// The in-memory table takes its schema from the query result, so its columns follow the
		// SELECT list.
		memoryStore.create(tempTableName, columns);
		while (source.moveNext())
		{
			Vector<Object> row = new Vector<Object>();
			for (int i = 0; i < columns.length; i++)
			{
				Object item = source.getObject(i);
				if (item != null)
					item = item.toString();
				row.add(item);
			}
			memoryStore.insert(tempTableName, row);
		}
	}
	
	/**
	 * Puts the parameter sets of a batch of one INSERT ... VALUES (one row, named columns) as rows
	 * into the in-memory table tempName and gives the INSERT ... SELECT from it, which hands them to
	 * the inserter of the InsertMode as one set; null for another statement.
	 */
	public static String loadBatch(ConnectionSettings2 session, String sql, List<QuerySettings> sets, String tempName)
	throws Exception
	{
		QuerySource query = SqlQuery.parse(sql);
		StatementBase insert = query.getStatementType() == StatementType.INSERT ? query.getInsert() : null;
		// Returns null for a statement that is not an INSERT, has other than one VALUES row, or
		// has no column list; a non-literal value also returns null below.
		if (insert == null || insert.getRows().size() != 1 || insert.getColumns().size() == 0)
			return null;
		Vector<Vector> rows = new Vector<Vector>();
		for (QuerySettings set : sets)
		{
			Vector<String> row = new Vector<String>();
			int parameter = 0;
			for (Expression2 item : insert.getRows().get(0))
			{
				if (!(item instanceof Literal))
					return null;
				// Parameter markers take values from the set in order; for example, VALUES (?,
				// 'a', ?) uses set entries 0 and 1 for the first and third columns.
				Object value = ((Literal) item).isParameter() ? set.get(parameter++).getValue()
					: item.getValue().getType() == ValueKind.NULL ? null : item.getValue().asString(null);
				row.add(value == null ? null : value.toString());
			}
			rows.add(row);
		}
		ColumnInfo[] columns = new ColumnInfo[insert.getColumns().size()];
		for (int i = 0; i < columns.length; i++)
			columns[i] = new ColumnMetadata2(insert.getColumns().get(i).getName(), java.sql.Types.VARCHAR, 2000);
		ConnectionHandle2 tempTable = ConnectionHandle2.parse(tempName + "#TEMP").build();
		session.getMemoryStore().create(tempTable, columns);
		for (Vector row : rows)
			session.getMemoryStore().insert(tempTable, row);
		SelectFilter select = new SelectFilter(new BigQueryTypeParser());
		select.setColumns(insert.getColumns());
		select.setFrom(tempTable);
		// Clearing the rows and attaching the SELECT changes the parsed insert, whose SQL is then
		// returned.
		insert.getRows().clear();
		insert.setSelect(select);
		return insert.toSql();
	}

	/**
	 * Only temp tables are accepted as bulk UPDATE/DELETE sources. The rejection is thrown inside
	 * the try, so it too is wrapped with the "Could not get bulk DML source rows" prefix.
	 */
	private ResultCursor getSourceRows(RootNode selectRoot)
	throws SqlException
	{
		TableStore memoryStore = session.getMemoryStore();
		String sourceName = getSourceName(
			selectRoot);
		try
		{
			if (!ConditionBuilder.isTempTable(sourceName))
			{
				throw ExceptionFactory.create(new ErrorInfo2(
					ErrorCategory.SQL,
					393220,
					"DML on local views or remote tables"
					+ " only supported for INSERT"));
			}
			ConnectionHandle2 sourceTable = ConnectionHandle2.parse(
				sourceName).build();
			return memoryStore.read(sourceTable);
		}
		catch (Exception e)
		{
			throw ExceptionFactory.wrap(e, new ErrorInfo2(
				"Could not get bulk DML source rows: " +
					StringUtil.errorMessage(e)));
		}
	}
	
	/**
	 * A project or dataset given in the statement takes precedence over DataProjectId and
	 * DatasetId from jobConfig; splitTableName then yields the three parts of the handle.
	 */
	private ConnectionHandle2 getTargetTable()
	throws SqlException
	{
		ConnectionHandle2 table = statement.getTable();
		String projectId = jobConfig.get("DataProjectId");
		String datasetId = jobConfig.get("DatasetId");
		if (!StringUtil.isEmpty(table.getProjectId()))
			projectId = table.getProjectId();
		if (!StringUtil.isEmpty(table.getDatasetId()))
			datasetId = table.getDatasetId();
		String[] tableName = ConnectorCommand.splitTableName(
			projectId, datasetId, table.getTableId(), false);

		return ConnectionHandle2.of(
			tableName[0], tableName[1], tableName[2]).build();
	}
	
	/**
	 * Scans the project's datasets for a case-sensitive id match and returns that dataset's
	 * location property; when nothing matches it throws "Could not find target dataset".
	 */
	private String getTableRegion(ConnectionHandle2 table)
	throws SqlException
	{
		try
		{
			for (TableEntry dataset : TableListing.listDatasets(connection, jobConfig, table.getProjectId()))
			{
				if (dataset.getName().equals(table.getDatasetId()))
					return dataset.properties.getValue("location");
			}
		}
		catch (Exception e)
		{
			throw ExceptionFactory.wrap(e, new ErrorInfo2(
				"Could not determine region of bulk temporary table: " +
					StringUtil.errorMessage(e)));
		}
		throw ExceptionFactory.create(new ErrorInfo2(
			"Could not find target dataset " + table.getDatasetId()));
	}
	
	// ANDs together target.column = temp.column for the key columns, or for all columns when keyColumns is null
	private Expression buildJoinCondition(
			ConnectionHandle2 table,
			ConnectionHandle2 tempTableHandle, 
			BulkSourceColumns source, 
			HashMap<String, String> keyColumns)
	{
		// Conditions are chained left to right; for example, keys a and b give (t.a = tmp.a) AND
		// (t.b = tmp.b). When no column qualifies, the result is null.
		Expression condition = null;
		for (ColumnMetadata2 column : source.columns)
		{
			if (keyColumns == null ||
				keyColumns.containsKey(column.getName().toLowerCase()))
			{
				ColumnExpression tableColumn = new ColumnExpression(
					table, column.getName());
				ColumnExpression sourceColumn = new ColumnExpression(
					tempTableHandle,
					escapeColumnName(column.getName()));
				Comparison equality = new Comparison(
					tableColumn,
					FilterOperator.EQUAL,
					sourceColumn);
				if (condition == null)
					condition = equality;
				else
					condition = new OrCondition(
						condition, LogicalOperator.And, equality);
			}
		}
		return condition;
	}
	
	private String buildMergeQuery(MergeStatement update, ConnectionHandle2 table)
	throws SqlException
	{
		try
		{
			// tempTables supplies table column info, and the target's project and dataset become
			// the defaults for unqualified names; any failure is wrapped as "Could not build a
			// MERGE statement".
			StandardSqlBuilder writer = new StandardSqlBuilder(
				QueryBuilder.forParser(new BigQueryTypeParser()));
			writer.setTableInfos(tempTables);
			writer.setCatalogProvider(new SchemaResolver(session));
			writer.setDefaultCatalog(table.getProjectId());
			writer.setDefaultSchema(table.getDatasetId());
			writer.write(update);
			return writer.getSql();
		}
		catch (Exception e)
		{
			throw ExceptionFactory.wrap(e, new ErrorInfo2(
				"Could not build a MERGE statement: " + StringUtil.errorMessage(e)));
		}
	}

	private void reportDmlResult(
		InsertedRow[] results, SqlException exception,
		String operationName)
	throws SqlException
	{
		TableStore memoryStore = session.getMemoryStore();
    	String affectedRows = "0";
		String jobId = results != null && results.length > 0 ?
			results[0].get("jobReference_jobId") : "";
		String location = results != null && results.length > 0 ?
		    results[0].get("jobReference_location") : "";
		Vector<String> recordValues;
    	if (exception != null)
		{
			recordValues = TableListing.errorRow(
				"Bulk operation failed during MERGE over temp table",
				StringUtil.errorMessage(exception));
		}
		else if (results.length < 2)
		{
			recordValues = TableListing.resultRow(
				operationName, "0");
		}
		else
		{
			affectedRows = results[1].get(
				"affectedrows");
			recordValues = TableListing.resultRow(
				operationName, affectedRows);
		}
		recordValues.add(jobId);
		recordValues.add(location);
		
		try
		{
			memoryStore.insert(
				TableStore.RESULT_TABLE, recordValues);
		}
		catch (Exception e)
		{
			throw ExceptionFactory.wrap(e);
		}
	
		connection.setText(
			"@affectedrows", "" + affectedRows);
		
		connection.flush();
	}

	/**
	 * A null command gives an empty string, which callers treat as having no source table.
	 */
	public static String getSourceName(Command2 command)
	{
		return command != null ? command.getTableName() : "";
	}
	
	/**
	 * Accepts temp tables and client-side views alike; executeInsertSelect handles each of the two
	 * differently.
	 */
	public static boolean isSupportedSource(String sourceName)
	{	
		return ConditionBuilder.isTempTable(sourceName)
			|| ViewUtil.isClientView(sourceName);
	}
}
