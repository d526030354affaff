package ZenteVan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The stage at the bottom of the query pipeline: it hands the statement to BigQuery. A query runs
 * as a query job whose pages (PageSize rows each) become the rows of the result, under the columns
 * of the job's schema; any other statement (INSERT, UPDATE, DELETE, MERGE...) runs as a query job
 * of its own, polled until done, and gives its affected-row count.
 */
public class SourceValidator extends AbstractMetadata
{
	/** Connection properties handed on to the BigQuery commands when they are set. */
	private static final String[] PASSED_ON = { "Timeout", "ApiTimeout", "ApplicationName", "UnnestArrays",
			"FlattenObjects", "EmptyArraysAsNull", "UseQueryCache", "SupportNativeDataType", "QueryPassthrough",
			"Region", "MaximumBillingTier", "MaximumBytesBilled", "SupportUnboundedColumns" };

	public SourceValidator(TableMetadataSource settings, ColumnCatalog delegate)
	{
		super(settings, delegate);
	}

	/** Describes the columns of a query: the query job is asked for its schema and no rows. */
	@Override
	public ParsedResult parse(Connection2 plan) throws Exception
	{
		QuerySource query = plan.getResultSet().getPlan();
		if (query.getRoot() == null)
			return new ParsedResult(new ColumnDescriptor2[0], new OptionItem[0]);

		QueryTranslator translator = translates(query) ? translator(new QuerySettings()) : null;
		JobContext job = newJob(translator != null ? translator.translateQuery(session(), (SqlQuery) query,
				new Hashtable<String, String>(), 0, false, false) : query.getText());
		job.input.setValue("MaxResults", "0");
		new QueryJob().execute(job);
		ColumnMetadata2[] columns = relabel(job.columns(), translator);
		ColumnDescriptor2[] components = new ColumnDescriptor2[columns.length];
		for (int i = 0; i < columns.length; i++)
			components[i] = ColumnDescriptor2.create(i, columns[i].getTableName(), null, columns[i].getColumnName(),
					columns[i].getColumnName(), columns[i]);
		return new ParsedResult(components, new OptionItem[0]);
	}

	@Override
	public RowCursor execute(Connection2 plan, QuerySettings args, int maxRows) throws Exception
	{
		QuerySource query = plan.getResultSet().getPlan();
		if (query.getRoot() != null)
			return select(query, args, maxRows);
		return update(query, args);
	}

	// Runs a query through the query operation (QueryReader) and reads its pages: each later page is
	// read by calling it again with the key it handed on (rows@next), until none comes back.
	private RowCursor select(QuerySource query, QuerySettings args, int maxRows) throws Exception
	{
		final List<LogTarget> pushed = new ArrayList<LogTarget>();
		final String[] nextPage = new String[1];
		ExecutionContext5 context = new ExecutionContext5(null, null, null, new Hashtable());
		context.setAttribute("connection", session());
		context.setAttribute("bigqueryaudit", audit(query.getText()));
		context.setAttribute("PAGEPROVIDER", (FunctionLibrary) page -> nextPage[0] = page);
		context.setAttribute("query", query);
		context.setAttribute("parameters", args != null ? args : new QuerySettings());
		// kept across the pages: a resumed read (job, Storage API stream) finds its state here
		context.setAttribute("statestore", new StateStore());
		// the script the operation runs for (its lookups are made for it), as a script run would set it
		context.scopeStack.push("sys_query");
		// the pages a Storage API read fills (a pushed item with no values stands for each)
		PageDownloadQueue storagePages = new PageDownloadQueue(10, session());
		context.setAttribute("QueryPageBuffer", storagePages);
		// one operation for all the pages: a Storage API read goes on in the iterator it keeps
		QueryReader reader = new QueryReader();
		// the query as the BigQuery SQL writer gives it, sent with the first page
		QueryTranslator translator = translates(query) ? translator(args) : null;
		String translated = translator != null ? translator.translateQuery(session(), (SqlQuery) query,
				new Hashtable<String, String>(), 0, false, false) : null;

		ColumnMetadata2[] columns = null;
		Vector<Vector> rows = new Vector<Vector>();
		String key = null;
		do
		{
			LogTarget input = newJob(null).input.getRecord();
			if (maxRows > 0)
				input.setValue("ReadLimit", String.valueOf(maxRows));
			if (key != null)
				input.setValue("rows@next", key);
			else if (translated != null)
				input.setValue("Query", translated);
			nextPage[0] = null;
			pushed.clear();
			context.invokeCommand(reader, input, (c, item) -> pushed.add(LogTarget.copy(item, true)), null, null);

			List<ColumnMetadata2> described = new ArrayList<ColumnMetadata2>();
			for (LogTarget item : pushed)
			{
				if ("true".equals(item.getValue("@isschema")))
					described.add(toColumn(new SchemaConnection(item, true), described.size(), "", "", null));
			}
			// the columns come with the first page that has any (a query going on asynchronously has none at first)
			if (columns == null && !described.isEmpty())
				columns = described.toArray(new ColumnMetadata2[described.size()]);
			for (LogTarget item : pushed)
			{
				if ("true".equals(item.getValue("@isschema")) || "true".equals(item.getValue("@iserror")) || item.size() == 0)
					continue;
				if (maxRows > 0 && rows.size() >= maxRows)
					break;
				Vector row = new Vector(columns.length);
				for (ColumnMetadata2 column : columns)
					row.add(toValue(item.getValue(column.getColumnName()), column.getSqlType()));
				rows.add(row);
			}
			// the rows of the Storage API pages read so far
			Page page;
			while (storagePages.isInitialized() && (page = storagePages.nextPage(0)) != null)
			{
				for (int r = 0; r < page.getRowCount() && (maxRows <= 0 || rows.size() < maxRows); r++)
				{
					Vector row = new Vector(columns.length);
					for (ColumnMetadata2 column : columns)
					{
						Object value = page.getValue(r, column.getColumnName());
						row.add(value instanceof String ? toValue((String) value, column.getSqlType()) : value);
					}
					rows.add(row);
				}
				storagePages.recycle((ResultSink) page);
			}
			key = nextPage[0];
		}
		while (key != null && (maxRows <= 0 || rows.size() < maxRows));
		if (columns == null)
			columns = new ColumnMetadata2[0];
		columns = relabel(columns, translator);

		return new TaskRunner(session(), null).load(columns, rows).getCursor();
	}

	// Runs a statement other than a query as a query job and gives its affected-row count.
	private RowCursor update(QuerySource query, QuerySettings args) throws Exception
	{
		String insertMode = StringUtil.toLowerCase(StringUtil.ifEmpty(settings.quoteIdentifier("InsertMode"), "Streaming"));
		// DML too takes the rows of a #TEMP table (a batch) through TableLoader's inserter
		if (query.getStatementType() == StatementType.INSERT && (!"dml".equals(insertMode) || query.getInsert().getSelect() != null
				&& ConditionBuilder.isTempTable(query.getInsert().getSelect().getTable())) && (args == null || args.size() == 0))
			return insert(query, args, insertMode);
		StatementType type = query.getStatementType();
		boolean dml = type == StatementType.INSERT || type == StatementType.UPDATE || type == StatementType.DELETE;
		JobContext job = newJob(dml && translates(query) ? translator(args).translateDml(session(), null, (SqlQuery) query) : query.getText());
		job.input.setValue("IsDML", "true");
		InsertQueryJob insert = new InsertQueryJob();
		if (args != null && args.size() > 0)
			insert.setParameters(args);
		insert.execute(job);

		InsertedRow status = job.pushed.isEmpty() ? null : job.pushed.get(job.pushed.size() - 1);
		// Poll the job until it is done
		while (status != null && !StringUtil.isNullOrEmpty(status.getValue("status_state"))
				&& !"DONE".equalsIgnoreCase(status.getValue("status_state")))
		{
			Thread.sleep(500);
			JobContext poll = newJob(null);
			poll.input.setValue("JobId", status.getValue("jobReference_jobId"));
			poll.input.setValue("Region", StringUtil.ifEmpty(status.getValue("jobReference_location"), ""));
			new JobRetriever().execute(poll);
			status = poll.pushed.isEmpty() ? null : poll.pushed.get(poll.pushed.size() - 1);
		}

		int affected = 0;
		if (status != null)
		{
			String failure = status.getValue("status_errorResult_message");
			if (!StringUtil.isNullOrEmpty(failure))
				throw ErrorBuilder.create(ErrorCategory.STMT, "The query job failed: {0}", failure);
			affected = StringUtil.toInt(status.getValue("statistics_query_numDmlAffectedRows"), 0);
		}
		return new TaskRunner(session(), null).setUpdateCount(affected).build();
	}

	// Runs an INSERT through TableLoader in the InsertMode (streaming, upload, gcsstaging) and gives its affected-row count.
	private RowCursor insert(QuerySource query, QuerySettings args, String insertMode) throws Exception
	{
		final List<LogTarget> pushed = new ArrayList<LogTarget>();
		ExecutionContext5 run = new ExecutionContext5(null, null, (ctx, item) -> pushed.add(item), null);
		run.setAttribute("connection", session());
		run.setAttribute("bigqueryaudit", audit(query.getText()));
		run.scopeStack.push("");
		RssFeedWriter context = new RssFeedWriter(run);
		JobContext job = newJob(null);
		InsertedRow config = context.newValue();
		config.copyFrom(job.input);
		ConnectionHandle2 table = query.getTable();
		TableListing.setTableDataset(config, table.getProjectId(), table.getDatasetId(), true);
		config.setValue("TableId", table.getTableId());
		for (String name : new String[] { "GCSBucket", "GCSBucketFolder", "TempTableDataset" })
		{
			String value = settings.quoteIdentifier(name);
			if (!StringUtil.isNullOrEmpty(value))
				config.setValue(name, value);
		}
		TableLoader loader = new TableLoader(context, config, session(), query, args, insertMode);
		loader.setTempTables(new Hashtable<String, ColumnList2>());
		loader.executeInsertSelect();
		int affected = pushed.isEmpty() ? 0 : StringUtil.toInt(pushed.get(pushed.size() - 1).getValue("@affectedrows"), 0);
		return new TaskRunner(session(), null).setUpdateCount(affected).build();
	}

	// A column the writer had to rename (_cdata_N: a name starting with _, a quoted alias) has the statement's name again.
	private static ColumnMetadata2[] relabel(ColumnMetadata2[] columns, QueryTranslator translator)
	{
		List<String> renamed = translator != null ? translator.getTableNames() : null;
		for (int i = 0; renamed != null && i < columns.length; i++)
		{
			String name = columns[i].getColumnName();
			int n = name != null && name.matches("_cdata_\\d+") ? Integer.parseInt(name.substring(7)) : -1;
			if (n >= 0 && n < renamed.size())
				columns[i] = new ColumnMetadata2(columns[i], columns[i].dataType, columns[i].tableName, columns[i].tableAlias,
						renamed.get(n), renamed.get(n));
		}
		return columns;
	}

	// Whether the statement goes to BigQuery as the SQL writer gives it: a parsed one, not in QueryPassthrough.
	private boolean translates(QuerySource query)
	{
		return query instanceof SqlQuery && !StringUtil.toBoolean(settings.quoteIdentifier("QueryPassthrough"), false);
	}

	// The writer of the statement's BigQuery SQL, its names qualified by ProjectId and DatasetId.
	private QueryTranslator translator(QuerySettings args)
	{
		QueryTranslator translator = new QueryTranslator();
		translator.setProjectId(StringUtil.ifEmpty(settings.quoteIdentifier("ProjectId"), ""));
		translator.setDatasetId(StringUtil.ifEmpty(settings.quoteIdentifier("DatasetId"), ""));
		translator.setTables(new Hashtable<String, ColumnList2>());
		translator.setSchemaProvider(new SchemaResolver(session()));
		translator.setSettings(args);
		return translator;
	}

	// The audit of the jobs a statement starts (AuditMode, AuditLimit), kept in the session's memory store.
	private AuditLog audit(String sql) throws Exception
	{
		AuditLog audit = new AuditLog(session().getMemoryStore(), settings.quoteIdentifier("AuditMode"),
				StringUtil.toInt(settings.quoteIdentifier("AuditLimit"), 1000));
		audit.setQuery(sql);
		return audit;
	}

	private ConnectionSettings2 session()
	{
		return (ConnectionSettings2) (Object) settings;
	}

	// A context for one BigQuery command, its input taken from the connection's settings.
	private JobContext newJob(String sql) throws Exception
	{
		JobContext job = new JobContext();
		ConnectionSettings2 session = session();
		job.attributes.put("connection", session);
		job.attributes.put("bigqueryaudit", audit(sql));

		String projectId = StringUtil.ifEmpty(settings.quoteIdentifier("ProjectId"), "");
		job.input.setValue("OAuthAccessToken", session.getTokenProvider().getAccessToken());
		job.input.setValue("BillingProjectId", StringUtil.ifEmpty(settings.quoteIdentifier("BillingProjectId"), projectId));
		job.input.setValue("DataProjectId", projectId);
		job.input.setValue("DatasetId", StringUtil.ifEmpty(settings.quoteIdentifier("DatasetId"), ""));
		String legacy = String.valueOf(StringUtil.toBoolean(settings.quoteIdentifier("UseLegacySQL"), false));
		job.input.setValue("useLegacySql", legacy);
		job.input.setValue("UseLegacySQL", legacy);
		for (String name : PASSED_ON)
		{
			String value = settings.quoteIdentifier(name);
			if (!StringUtil.isNullOrEmpty(value))
				job.input.setValue(name, value);
		}
		if (sql != null)
			job.input.setValue("Query", sql);
		return job;
	}

	/** The tables of a dataset (schema, else DatasetId) of a project (catalog, else ProjectId). */
	@Override
	public TableEntry[] getTables(String catalog, String schema, String table, String[] types) throws Exception
	{
		String projectId = StringUtil.ifEmpty(catalog, StringUtil.ifEmpty(settings.quoteIdentifier("ProjectId"), ""));
		String datasetId = StringUtil.ifEmpty(schema, StringUtil.ifEmpty(settings.quoteIdentifier("DatasetId"), ""));
		List<TableEntry> found = new ArrayList<TableEntry>();
		String pageToken = null;
		do
		{
			JobContext list = newJob(null);
			list.input.setValue("DataProjectId", projectId);
			list.input.setValue("DatasetId", datasetId);
			if (pageToken != null)
				list.input.setValue("pageToken", pageToken);
			new TableListRequest().execute(list);
			pageToken = null;
			for (InsertedRow item : list.pushed)
			{
				pageToken = StringUtil.ifEmpty(item.getValue("List_NextPageToken"), null);
				String name = item.getValue("tableReference_tableId");
				String type = item.getValue("type");
				if (name == null || (table != null && !StringUtil.equalsIgnoreCase(name, table)))
					continue;
				if (types != null && types.length > 0 && !StringUtil.contains(types, type))
					continue;
				found.add(new TableEntry(projectId, datasetId, name, type, item.getValue("description"), null, false, item));
			}
		}
		while (pageToken != null);
		return found.toArray(new TableEntry[found.size()]);
	}

	/** The columns of a table (all, or the one named), from the table's schema. */
	@Override
	public ColumnMetadata2[] getColumns(String catalog, String schema, String table, String column) throws Exception
	{
		String projectId = StringUtil.ifEmpty(catalog, StringUtil.ifEmpty(settings.quoteIdentifier("ProjectId"), ""));
		String datasetId = StringUtil.ifEmpty(schema, StringUtil.ifEmpty(settings.quoteIdentifier("DatasetId"), ""));
		JobContext fetch = newJob(null);
		fetch.input.setValue("DataProjectId", projectId);
		fetch.input.setValue("DatasetId", datasetId);
		fetch.input.setValue("TableId", table);
		fetch.input.setValue("UseLegacySQL", "false");
		new TableSchemaFetcher().execute(fetch);
		List<ColumnMetadata2> found = new ArrayList<ColumnMetadata2>();
		for (InsertedRow item : fetch.pushed)
		{
			String name = item.getValue("name");
			String type = item.getValue("type");
			if (name == null || type == null || (column != null && !StringUtil.equalsIgnoreCase(name, column)))
				continue;
			String mode = StringUtil.ifEmpty(item.getValue("mode"), "NULLABLE");
			ConnectorCommand.setColumnMetadata(item, type, mode, false);
			item.setValue("ColumnName", name);
			item.setValue("Required", String.valueOf("REQUIRED".equalsIgnoreCase(mode)));
			found.add(toColumn(item, found.size(), projectId, datasetId, table));
		}
		return found.toArray(new ColumnMetadata2[found.size()]);
	}

	// A column as a BigQuery command describes it (ColumnName, DataTypeName, ColumnSize, Required...).
	private static ColumnMetadata2 toColumn(InsertedRow item, int index, String catalog, String schema, String table)
	{
		String typeName = item.getValue("DataTypeName");
		int type = sqlType(typeName);
		int size = StringUtil.toInt(item.getValue("ColumnSize"), type == java.sql.Types.VARCHAR ? 2000 : 0);
		return new ColumnMetadata2(index, catalog, schema, StringUtil.ifEmpty(table, StringUtil.ifEmpty(item.getValue("TableName"), "")),
				null, item.getValue("ColumnName"), item.getValue("ColumnName"), type, size,
				StringUtil.toInt(item.getValue("Precision"), 0), StringUtil.toInt(item.getValue("Scale"), 0),
				false, "true".equalsIgnoreCase(item.getValue("IsReadOnly")), true,
				!"true".equalsIgnoreCase(item.getValue("Required")), false,
				"true".equalsIgnoreCase(item.getValue("IsKey")), false, typeName, item.getValue("Description"), null);
	}

	// The SQL type of a column, by the data type name the query job (and sys_tablecolumns) gives it.
	static int sqlType(String dataTypeName)
	{
		String name = StringUtil.toLowerCase(StringUtil.ifEmpty(dataTypeName, "string"));
		switch (name)
		{
			case "long":
				return java.sql.Types.BIGINT;
			case "int":
				return java.sql.Types.INTEGER;
			case "double":
				return java.sql.Types.DOUBLE;
			case "boolean":
				return java.sql.Types.BOOLEAN;
			case "decimal":
				return java.sql.Types.DECIMAL;
			case "date":
				return java.sql.Types.DATE;
			case "time":
				return java.sql.Types.TIME;
			case "datetime":
				return java.sql.Types.TIMESTAMP;
			case "binary-base64":
				return java.sql.Types.VARBINARY;
			default:
				return java.sql.Types.VARCHAR;
		}
	}

	// A value of a row as the column's type gives it.
	private static Object toValue(String text, int sqlType)
	{
		if (text == null)
			return null;
		try
		{
			switch (sqlType)
			{
				case java.sql.Types.BIGINT:
					return Long.valueOf(text);
				case java.sql.Types.INTEGER:
					return Integer.valueOf(text);
				case java.sql.Types.DOUBLE:
					return Double.valueOf(text);
				case java.sql.Types.BOOLEAN:
					return Boolean.valueOf(text);
				case java.sql.Types.DECIMAL:
					return new BigDecimal(text);
				case java.sql.Types.DATE:
					return fromTicks(text, "yyyy-MM-dd");
				case java.sql.Types.TIME:
					return fromTicks(text, "HH:mm:ss.FFFFFF");
				case java.sql.Types.TIMESTAMP:
					return fromTicks(text, "yyyy-MM-dd HH:mm:ss.FFFFFF");
				default:
					return text;
			}
		}
		catch (NumberFormatException e)
		{
			return text;
		}
	}

	// A date, time or timestamp the commands give as ticks (100 ns since year 1, UTC; the Storage API
	// readers, a query's TIMESTAMP), as text in the pattern; other text as it is.
	private static String fromTicks(String text, String pattern)
	{
		for (int i = 0; i < text.length(); i++)
			if (!Character.isDigit(text.charAt(i)))
				return text;
		return text.isEmpty() ? text : DateTimeValue.fromTicks(Long.parseLong(text), true).format(pattern);
	}

	/**
	 * The context one BigQuery command runs in: its input values, its attributes, and the items it
	 * pushed (the columns of a query result, flagged @isschema, and its rows).
	 */
	private static class JobContext implements ExecutionContext4, FunctionLibrary
	{
		final SchemaConnection input = new SchemaConnection(new LogTarget());
		final SchemaConnection stored = new SchemaConnection(new LogTarget(), true);
		final List<InsertedRow> pushed = new ArrayList<InsertedRow>();
		final java.util.Hashtable<String, Object> attributes = new java.util.Hashtable<String, Object>();
		String nextPage;

		JobContext()
		{
			attributes.put("PAGEPROVIDER", this);
		}

		@Override
		public void setNextPage(String page)
		{
			this.nextPage = page;
		}

		/** The columns the command pushed. */
		ColumnMetadata2[] columns()
		{
			List<ColumnMetadata2> found = new ArrayList<ColumnMetadata2>();
			for (InsertedRow item : pushed)
			{
				if (!"true".equals(item.getValue("@isschema")))
					continue;
				found.add(toColumn(item, found.size(), "", "", null));
			}
			return found.toArray(new ColumnMetadata2[found.size()]);
		}

		private static SqlException notInJob(String what)
		{
			return new SqlException("bigquery", "A query job context cannot " + what + ".");
		}

		@Override
		public void remove(String operation) throws SqlException
		{
			throw notInJob("call the operation " + operation);
		}

		@Override
		public void enterWith(Command collection, InsertedRow input) throws SqlException
		{
			throw notInJob("call another operation");
		}

		@Override
		public void enterWithMode(Command collection, InsertedRow input, ElementVisitor listener) throws SqlException
		{
			throw notInJob("call another operation");
		}

		@Override
		public void enter(Command collection) throws SqlException
		{
			throw notInJob("call another operation");
		}

		@Override
		public InsertedRow[] lookupAll(String query, InsertedRow item) throws SqlException
		{
			throw notInJob("look up " + query);
		}

		@Override
		public InsertedRow[] lookupRange(String query, InsertedRow rangeFrom, InsertedRow rangeTo) throws SqlException
		{
			throw notInJob("look up " + query);
		}

		@Override
		public InsertedRow newValue()
		{
			return new SchemaConnection(new LogTarget(), true);
		}

		@Override
		public String getText(String name) throws SqlException
		{
			return input.getValue(name);
		}

		@Override
		public String readTextAt(String name, int field) throws SqlException
		{
			return input.getValueAt(name, field);
		}

		@Override
		public int getIndex(String name) throws SqlException
		{
			return input.getValueCount(name);
		}

		@Override
		public InsertedRow getCurrentValue()
		{
			return input;
		}

		@Override
		public InsertedRow getEmptyValue()
		{
			return newValue();
		}

		@Override
		public InsertedRow getStoredValue()
		{
			return stored;
		}

		@Override
		public void flush() throws SqlException
		{
			SchemaConnection item = new SchemaConnection(LogTarget.copy(stored.getRecord(), true), true);
			pushed.add(item);
			stored.remove("*");
		}

		@Override
		public void putText(String title, String description) throws SqlException
		{
			stored.setValue("rss:title", title);
			stored.setValue("rss:description", description);
			flush();
		}

		@Override
		public void setText(String field, String value) throws SqlException
		{
			stored.setValue(field, value);
		}

		@Override
		public Object getAttribute(String name)
		{
			return attributes.get(name);
		}

		@Override
		public Object readAttribute(String name) throws SqlException
		{
			return attributes.get(name);
		}

		@Override
		public void setAttribute(String name, Object value) throws SqlException
		{
			if (value == null)
				attributes.remove(name);
			else
				attributes.put(name, value);
		}

		@Override
		public InsertedRow[] fetchAll(Command collection, InsertedRow criteria) throws SqlException
		{
			JobContext call = new JobContext();
			call.attributes.putAll(attributes);
			call.attributes.put("PAGEPROVIDER", call);
			call.input.copyFrom(criteria != null ? criteria : input);
			collection.execute(call);
			return call.pushed.toArray(new InsertedRow[call.pushed.size()]);
		}

		@Override
		public void define(String operation, InsertedRow inItem, ElementVisitor source, InsertedRow out1Item,
				InsertedRow out2Item) throws SqlException
		{
			throw notInJob("define the operation " + operation);
		}

		@Override
		public InsertRequest resolve(Command collection, InsertedRow item) throws SqlException
		{
			throw notInJob("read another operation's items as they come");
		}
	}
}
