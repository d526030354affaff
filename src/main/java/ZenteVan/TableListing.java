package ZenteVan;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The core of the BigQuery operations: builds an operation's request configuration (the
 * connection's properties, DataProjectId / DatasetId / BillingProjectId defaults), lists the
 * projects, datasets, tables and routines through the REST API (paging through each list), and
 * makes the result rows of the bulk operations.
 *
 * Listings come in two shapes: listCatalogs / listSchemas / listTables give arrays, listProjects /
 * listDatasets / listRoutines / getCatalogs / getSchemas / getTables give lists. Each entry's
 * properties are the listed item's fields (tableReference_projectId, type, routineType...).
 *
 * A bulk result row is: Status, RowsAffected, ErrorMessage (the caller then adds JobId, Location).
 *
 * As an operation (googlebigqueryadoGoogleBigQueryAdoCore) it does the work of the views and stored
 * procedures its Operation input names, and pushes their rows with the names their scripts declare.
 */
public class TableListing implements Command
{
	/** The Status of a bulk result row for an error. */
	public static final String ERROR_STATUS = "ERROR";

	private static final String BIGQUERY_ENDPOINT = "https://bigquery.googleapis.com";

	/** The outputs of GetJob, InsertJob and CancelJob. */
	private static final String[] JOB_OUTPUTS = { "JobId", "Region", "Configuration_query_query",
			"Configuration_query_destinationTable_tableId", "Configuration_query_destinationTable_projectId",
			"Configuration_query_destinationTable_datasetId", "Status_State", "Status_errorResult_reason",
			"Status_errorResult_message" };

	/** The outputs of InsertLoadJob. */
	private static final String[] LOAD_JOB_OUTPUTS = { "JobId", "Region", "Configuration_load_destinationTable_tableId",
			"Configuration_load_destinationTable_projectId", "Configuration_load_destinationTable_datasetId", "Status_State",
			"Status_errorResult_reason", "Status_errorResult_message" };

	/** The columns of the Projects view. */
	private static final String[] PROJECT_OUTPUTS = { "Id", "Kind", "FriendlyName", "NumericId", "ProjectReference_ProjectId" };

	/** The columns of the Datasets view. */
	private static final String[] DATASET_OUTPUTS = { "Id", "Kind", "FriendlyName", "DatasetReference_ProjectId",
			"DatasetReference_DatasetId", "Location" };

	@Override
	public String getName()
	{
		return "";
	}

	/*
	 * A statement operation's run (sys_data's query reader, sys_call): the context it runs in, its
	 * request configuration, its statement, and the BigQuery command chosen to give its rows.
	 */

	/** The context the operation runs in. */
	protected ExecutionContext4 session;

	/** The request configuration: the connection's properties, then the operation's input. */
	protected InsertedRow params;

	/** The connection's settings. */
	protected ConnectionSettings2 connection;

	/** The statement run: the "query" attribute, else the Query input parsed. */
	protected QuerySource query;

	/** The BigQuery command that gives the statement's rows; null when they were pushed already. */
	protected Command operation;

	/** The Storage API read running for the statement, read a page at a time. */
	protected InsertRequest iterator;

	/** The buffer of the Storage API pages. */
	protected PageDownloadQueue pageBuffer;

	/** The parameter values sent with the statement to BigQuery (PassthroughParameters). */
	protected QuerySettings queryParameters;

	/** The statement's parameters: their names, types and values (the "parameters" attribute). */
	protected QuerySettings formalParameters;

	/** The step a later page continues with (WaitForJob, TooLarge), and the job and region it works on. */
	protected String asyncAction;
	protected String asyncJobId;
	protected String asyncRegion;

	/** Whether the statement gives rows (a query) rather than an affected-row count. */
	protected boolean returnsRows = true;

	/** Whether the statement is DDL or a procedure call. */
	protected boolean isDdl;

	/** Whether the result pushed is an affected-row count (affectedrows). */
	protected boolean isUpdate;

	/**
	 * Runs the operation in the context: its own work (execute()), then the BigQuery command that
	 * work chose, whose rows are pushed.
	 */
	@Override
	public void execute(ExecutionContext4 context) throws SqlException
	{
		this.session = context;
		execute();
		if (this.operation == null)
		{
			return;
		}
		InsertRequest rows = this.session.resolve(this.operation, this.params);
		try
		{
			while (true)
			{
				InsertedRow row;
				try
				{
					row = rows.nextRow();
				}
				catch (SqlException e)
				{
					// a query that did not finish in time goes on in a later page, when the operation can
					if (this.asyncAction != null && continueAsync())
					{
						return;
					}
					throw e;
				}
				if (row == null)
				{
					return;
				}
				if ("true".equals(row.getValue("@iserror")) && !StringUtil.isNullOrEmpty(row.getValue("Action")))
				{
					this.asyncAction = row.getValue("Action");
					this.asyncJobId = row.getValue("JobId");
					this.asyncRegion = row.getValue("Region");
					continue;
				}
				addResultRow(row);
			}
		}
		finally
		{
			rows.close();
		}
	}

	/**
	 * Continues the statement in a later page after its query job did not finish in time
	 * (asyncAction); true when it does. An operation that reads no later pages cannot: false.
	 */
	protected boolean continueAsync() throws SqlException
	{
		return false;
	}

	/** Throws when the statement was cancelled (the context's "cancellation"). */
	protected void checkCancelled() throws SqlException
	{
		Object cancellation = this.session.readAttribute("cancellation");
		if (cancellation instanceof CancellationToken && ((CancellationToken) cancellation).isCancelled())
		{
			throw ExceptionFactory.create(new ErrorInfo2("The statement was cancelled."));
		}
	}

	/**
	 * The core operation's work: runs the view or stored procedure the Operation input names
	 * (googlebigqueryJobsGet...) with the request configuration of the context, and pushes its rows.
	 */
	protected void execute() throws SqlException
	{
		ExecutionContext4 context = this.session;
		String operation = StringUtil.valueOrDefault(context.getText("Operation"), "");
		if (operation.equals("googlebigqueryPartitionsList"))
		{
			new ColumnMetadataLister().execute(context);
			return;
		}
		if (operation.equals("googlebigqueryPartitionsValues"))
		{
			new SchemaLister().execute(context);
			return;
		}

		InsertedRow config = loadConfig(context, true);
		setTableDataset(config, null, null, true);
		switch (operation)
		{
			case "googlebigqueryProjectsList":
				for (TableEntry project : listProjects(context, config))
				{
					pushValues(context, project.properties, PROJECT_OUTPUTS);
				}
				break;
			case "googlebigqueryDatasetsList":
				for (TableEntry dataset : listDatasets(context, config, config.getValue("DataProjectId")))
				{
					pushValues(context, dataset.properties, DATASET_OUTPUTS);
				}
				break;
			case "googlebigqueryJobsGet":
				pushRows(context, context.fetchAll(new JobRetriever(), config), JOB_OUTPUTS);
				break;
			case "googlebigqueryJobsInsert":
				pushRows(context, context.fetchAll(new InsertQueryJob(), config), JOB_OUTPUTS);
				break;
			case "googlebigqueryJobsInsertLoad":
				pushRows(context, context.fetchAll(new LoadJobBuilder(), config), LOAD_JOB_OUTPUTS);
				break;
			case "googlebigqueryJobsCancel":
				pushRows(context, context.fetchAll(new JobCancelRequest(), config), JOB_OUTPUTS);
				break;
			case "googlebigqueryTablesDelete":
				pushRows(context, context.fetchAll(new DeleteTable(), config), new String[] { "Success" });
				break;
			case "googlebigqueryDeleteObject":
				deleteObject(context, config);
				break;
			case "googlebigqueryUploadObject":
				uploadObject(context, config);
				break;
			default:
				throw new SqlException("rsb:call", "The operation '" + operation + "' is not supported.");
		}
	}

	/** Pushes a result row. */
	protected void addResultRow(InsertedRow row) throws SqlException
	{
		this.session.getStoredValue().copyFrom(row);
		this.session.flush();
	}

	/**
	 * Sets up a statement operation's run: its request configuration, connection and statement, and
	 * the session's state store (for reads resumed on a later page) when it has none.
	 */
	protected void prepare() throws SqlException
	{
		this.params = loadConfig(this.session, true);
		this.connection = connectionOf(this.session);
		Object statement = this.session.readAttribute("query");
		if (statement instanceof QuerySource)
		{
			this.query = (QuerySource) statement;
		}
		else if (!StringUtil.isNullOrEmpty(this.params.getValue("Query")))
		{
			// a passthrough query is sent as written: it is not parsed
			String text = this.params.getValue("Query");
			this.query = StringUtil.toBoolean(this.params.getValue("QueryPassthrough"), false)
					? new QuerySource(text, null, StatementType.UNKNOWN) : QuerySource.parse(text);
		}
		if (this.session.readAttribute("statestore") == null)
		{
			this.session.setAttribute("statestore", new StateStore());
		}
	}

	/** The statement's parameters: those of the "parameters" attribute (none when it is not set). */
	protected void resolveParameters() throws SqlException
	{
		Object given = this.session.readAttribute("parameters");
		this.formalParameters = given instanceof QuerySettings ? (QuerySettings) given : new QuerySettings();
		this.queryParameters = this.formalParameters;
	}

	/*
	 * Configuration
	 */

	/**
	 * The request configuration of an operation: a new item with the connection's properties, and
	 * (withInput) the operation's own input values over them.
	 */
	public static InsertedRow loadConfig(ExecutionContext4 context, boolean withInput) throws SqlException
	{
		InsertedRow config = context.newValue();
		ConnectionSettings2 connection = connectionOf(context);
		if (connection != null)
		{
			ConnectionStringParser.populate(config, connection);
		}
		InsertedRow input = context.getCurrentValue();
		if (withInput && input != null)
		{
			for (String name : input.getNames())
			{
				int count = input.getValueCount(name);
				if (count == 0)
				{
					continue;
				}
				config.remove(name);
				for (int i = 0; i < count; i++)
				{
					config.addValue(name, input.getValueAt(name, i));
				}
			}
		}
		return config;
	}

	public static InsertedRow createRequest(ExecutionContext4 context, boolean withInput) throws SqlException
	{
		return loadConfig(context, withInput);
	}

	public static InsertedRow buildConfig(ExecutionContext4 context, boolean withInput) throws SqlException
	{
		return loadConfig(context, withInput);
	}

	public static InsertedRow createControlRow(ExecutionContext4 context, boolean withInput) throws SqlException
	{
		return loadConfig(context, withInput);
	}

	public static InsertedRow createConfiguration(ExecutionContext4 context, boolean withInput) throws SqlException
	{
		return loadConfig(context, withInput);
	}

	public static InsertedRow createConfig(ExecutionContext4 context, boolean withInput) throws SqlException
	{
		return loadConfig(context, withInput);
	}

	public static InsertedRow getSettings(ExecutionContext4 context, boolean withInput) throws SqlException
	{
		return loadConfig(context, withInput);
	}

	public static InsertedRow loadProperties(ExecutionContext4 context, boolean withInput) throws SqlException
	{
		return loadConfig(context, withInput);
	}

	/**
	 * Sets the project and dataset a request works on: DataProjectId is the given project, else the
	 * one set, else ProjectId; DatasetId is the given dataset, else the one set; and (withBilling)
	 * BillingProjectId is the one set, else ProjectId, else the data project.
	 */
	public static void setTableDataset(InsertedRow config, String projectId, String datasetId, boolean withBilling) throws SqlException
	{
		String dataProjectId = first(projectId, config.getValue("DataProjectId"), config.getValue("ProjectId"));
		String dataset = first(datasetId, config.getValue("DatasetId"));
		putValue(config, "DataProjectId", dataProjectId);
		putValue(config, "DatasetId", dataset);
		if (withBilling)
		{
			putValue(config, "BillingProjectId",
					first(config.getValue("BillingProjectId"), config.getValue("ProjectId"), dataProjectId));
		}
	}

	public static void applyTableRef(InsertedRow config, String projectId, String datasetId, boolean withBilling) throws SqlException
	{
		setTableDataset(config, projectId, datasetId, withBilling);
	}

	public static void prepareDestination(InsertedRow config, String projectId, String datasetId, boolean withBilling) throws SqlException
	{
		setTableDataset(config, projectId, datasetId, withBilling);
	}

	public static void setDefaults(InsertedRow config, String projectId, String datasetId) throws SqlException
	{
		setTableDataset(config, projectId, datasetId, true);
	}

	public static void applyDefaults(InsertedRow config, String projectId, String datasetId) throws SqlException
	{
		setTableDataset(config, projectId, datasetId, true);
	}

	public static void applySettings(InsertedRow config, String projectId, String datasetId) throws SqlException
	{
		setTableDataset(config, projectId, datasetId, true);
	}

	public static void prepare(InsertedRow config, String projectId, String datasetId) throws SqlException
	{
		setTableDataset(config, projectId, datasetId, true);
	}

	public static void setDataset(InsertedRow config, String projectId, String datasetId) throws SqlException
	{
		setTableDataset(config, projectId, datasetId, true);
	}

	/** The primary keys of the configuration's PrimaryKeyIdentifiers, defaulting to its data project and dataset. */
	public static PrimaryKeyIdentifiers createKeyResolver(InsertedRow config) throws SqlException
	{
		PrimaryKeyIdentifiers keys = new PrimaryKeyIdentifiers(config.getValue("DataProjectId"), config.getValue("DatasetId"));
		keys.parse(config.getValue("PrimaryKeyIdentifiers"));
		return keys;
	}

	/** A temporary table's name: FixedTempTableName when set, else the table's name with a unique suffix. */
	public static String tempTableName(InsertedRow config, String table) throws SqlException
	{
		String fixed = config.getValue("FixedTempTableName");
		if (!StringUtil.isNullOrEmpty(fixed))
		{
			return fixed;
		}
		return table + "_" + StringUtil.generateId().replace("-", "_");
	}

	/**
	 * The dataset of the temporary tables of a region in a project: TempTableDataset (by default
	 * _ProviderTempTableDataset) with the region's name; made there (create) when the project has none.
	 */
	public static String getTempDataset(ExecutionContext4 context, InsertedRow config, String projectId, String region, boolean create)
			throws SqlException
	{
		String dataset = first(config.getValue("TempTableDataset"), "_ProviderTempTableDataset") + "_"
				+ StringUtil.valueOrDefault(region, "US").replaceAll("[^A-Za-z0-9_]", "_");
		if (!create)
		{
			return dataset;
		}
		for (TableEntry entry : listDatasets(context, config, projectId))
		{
			if (dataset.equals(entry.getName()))
			{
				return dataset;
			}
		}
		InsertedRow input = context.newValue();
		input.copyFrom(config);
		putValue(input, "DataProjectId", first(projectId, dataProjectOf(config)));
		input.setValue("DatasetId", dataset);
		putValue(input, "Region", region);
		context.fetchAll(new DatasetInsertRequest(), input);
		return dataset;
	}

	/*
	 * Table types
	 */

	/** Whether a table of that type (or defaultType when it has none) is a view. */
	public static boolean isView(String tableType, String defaultType)
	{
		String type = StringUtil.isNullOrEmpty(tableType) ? defaultType : tableType;
		return type != null && (type.equalsIgnoreCase("VIEW") || type.equalsIgnoreCase("MATERIALIZED_VIEW"));
	}

	/** Whether the rows of a table of that BigQuery type can be read. */
	public static boolean isSupportedTableType(String tableType)
	{
		if (tableType == null)
		{
			return false;
		}
		String type = tableType.toUpperCase();
		return type.equals("TABLE") || type.equals("VIEW") || type.equals("MATERIALIZED_VIEW")
				|| type.equals("EXTERNAL") || type.equals("SNAPSHOT") || type.equals("CLONE");
	}

	/*
	 * Listings
	 */

	/** The projects the account can see (GET projects). */
	public static ArrayList<TableEntry> listProjects(ExecutionContext4 context, InsertedRow config) throws SqlException
	{
		ArrayList<TableEntry> entries = new ArrayList<TableEntry>();
		for (InsertedRow row : fetchPages(context, config, new ListRequest(null, "projects"), null, null))
		{
			String projectId = first(row.getValue("projectReference_projectId"), row.getValue("id"));
			entries.add(new TableEntry(projectId, null, projectId, "CATALOG", row.getValue("friendlyName"), null, false, row));
		}
		return entries;
	}

	public static TableEntry[] listCatalogs(ExecutionContext4 context, InsertedRow config) throws SqlException
	{
		return toArray(listProjects(context, config));
	}

	public static ArrayList<TableEntry> getCatalogs(ExecutionContext4 context, InsertedRow config) throws SqlException
	{
		return listProjects(context, config);
	}

	/** The datasets of a project (GET projects/{project}/datasets). */
	public static ArrayList<TableEntry> listDatasets(ExecutionContext4 context, InsertedRow config, String projectId) throws SqlException
	{
		ArrayList<TableEntry> entries = new ArrayList<TableEntry>();
		for (InsertedRow row : fetchPages(context, config, new ListRequest("datasets", "datasets"), projectId, null))
		{
			String project = first(row.getValue("datasetReference_projectId"), projectId);
			String datasetId = row.getValue("datasetReference_datasetId");
			entries.add(new TableEntry(project, datasetId, datasetId, "SCHEMA", row.getValue("friendlyName"), null, false, row));
		}
		return entries;
	}

	public static TableEntry[] listSchemas(ExecutionContext4 context, InsertedRow config, String projectId) throws SqlException
	{
		return toArray(listDatasets(context, config, projectId));
	}

	public static ArrayList<TableEntry> getSchemas(ExecutionContext4 context, InsertedRow config, String projectId) throws SqlException
	{
		return listDatasets(context, config, projectId);
	}

	/** The tables (withTables) and views (withViews) of a dataset (GET .../datasets/{dataset}/tables). */
	public static ArrayList<TableEntry> getTables(ExecutionContext4 context, InsertedRow config, String projectId, String datasetId,
			boolean withTables, boolean withViews) throws SqlException
	{
		ArrayList<TableEntry> entries = new ArrayList<TableEntry>();
		for (InsertedRow row : fetchPages(context, config, new TableListRequest(), projectId, datasetId))
		{
			String type = first(row.getValue("type"), "TABLE");
			if (isView(type, null) ? !withViews : !withTables)
			{
				continue;
			}
			String project = first(row.getValue("tableReference_projectId"), projectId);
			String dataset = first(row.getValue("tableReference_datasetId"), datasetId);
			entries.add(new TableEntry(project, dataset, row.getValue("tableReference_tableId"), type, null, null, false, row));
		}
		return entries;
	}

	public static TableEntry[] listTables(ExecutionContext4 context, InsertedRow config, String projectId, String datasetId,
			boolean withTables, boolean withViews) throws SqlException
	{
		return toArray(getTables(context, config, projectId, datasetId, withTables, withViews));
	}

	/** The routines of a dataset of that routineType (all when null), e.g. PROCEDURE, SCALAR_FUNCTION. */
	public static ArrayList<TableEntry> listRoutines(ExecutionContext4 context, InsertedRow config, String projectId, String datasetId,
			String routineType) throws SqlException
	{
		ArrayList<TableEntry> entries = new ArrayList<TableEntry>();
		for (InsertedRow row : fetchPages(context, config, new RoutineListing(), projectId, datasetId))
		{
			String type = row.getValue("routineType");
			if (!StringUtil.isNullOrEmpty(routineType) && !routineType.equalsIgnoreCase(type))
			{
				continue;
			}
			String project = first(row.getValue("routineReference_projectId"), projectId);
			String dataset = first(row.getValue("routineReference_datasetId"), datasetId);
			entries.add(new TableEntry(project, dataset, row.getValue("routineReference_routineId"), type,
					row.getValue("description"), null, false, row));
		}
		return entries;
	}

	/** The routines of a dataset of that routineType, as an array. */
	public static TableEntry[] listTables(ExecutionContext4 context, InsertedRow config, String projectId, String datasetId,
			String routineType) throws SqlException
	{
		return toArray(listRoutines(context, config, projectId, datasetId, routineType));
	}

	/*
	 * Bulk result rows
	 */

	/** A result row for rows done: the status (e.g. CREATED) and the count of rows affected. */
	public static Vector<String> makeStatus(String status, String rowsAffected)
	{
		Vector<String> row = new Vector<String>();
		row.add(status);
		row.add(rowsAffected);
		row.add(null);
		return row;
	}

	public static Vector<String> statusRow(String status, String rowsAffected)
	{
		return makeStatus(status, rowsAffected);
	}

	public static Vector<String> successMessage(String status, String rowsAffected)
	{
		return makeStatus(status, rowsAffected);
	}

	public static Vector<String> resultRow(String status, String rowsAffected)
	{
		return makeStatus(status, rowsAffected);
	}

	/** A result row for rows failed: the error's summary and its detail, when any. */
	public static Vector<String> makeError(String summary, String detail)
	{
		Vector<String> row = new Vector<String>();
		row.add(ERROR_STATUS);
		row.add("0");
		if (StringUtil.isNullOrEmpty(summary))
		{
			row.add(detail);
		}
		else
		{
			row.add(StringUtil.isNullOrEmpty(detail) ? summary : summary + ": " + detail);
		}
		return row;
	}

	public static Vector<String> errorRow(String summary, String detail)
	{
		return makeError(summary, detail);
	}

	public static Vector<String> failureMessage(String summary, String detail)
	{
		return makeError(summary, detail);
	}

	public static Vector<String> createRow(String summary, String detail)
	{
		return makeError(summary, detail);
	}

	/** Waits ms milliseconds on the waiter (a notify on it ends the wait early). */
	public static void waitInterval(Object waiter, int ms) throws SqlException
	{
		if (ms <= 0)
		{
			return;
		}
		synchronized (waiter)
		{
			try
			{
				waiter.wait(ms);
			}
			catch (InterruptedException ex)
			{
				Thread.currentThread().interrupt();
				throw ExceptionFactory.wrap(ex);
			}
		}
	}

	/*
	 * Helpers
	 */

	static ConnectionSettings2 connectionOf(ExecutionContext4 context) throws SqlException
	{
		Object connection = context.readAttribute("connection");
		return connection instanceof ConnectionSettings2 ? (ConnectionSettings2) connection : null;
	}

	/** The first of the values that is not empty, or null. */
	private static String first(String... values)
	{
		for (String value : values)
		{
			if (!StringUtil.isNullOrEmpty(value))
			{
				return value;
			}
		}
		return null;
	}

	private static String dataProjectOf(InsertedRow config)
	{
		return first(config.getValue("DataProjectId"), config.getValue("ProjectId"));
	}

	private static void putValue(InsertedRow config, String name, String value) throws SqlException
	{
		if (value == null)
		{
			return;
		}
		config.setValue(name, value);
	}

	private static TableEntry[] toArray(ArrayList<TableEntry> entries)
	{
		return entries.toArray(new TableEntry[entries.size()]);
	}

	/** Runs a list request page after page (pageToken / List_NextPageToken) and gives all the items. */
	private static ArrayList<InsertedRow> fetchPages(ExecutionContext4 context, InsertedRow config, Command request, String projectId,
			String datasetId) throws SqlException
	{
		ArrayList<InsertedRow> items = new ArrayList<InsertedRow>();
		InsertedRow input = context.newValue();
		input.copyFrom(config);
		putValue(input, "DataProjectId", first(projectId, dataProjectOf(config)));
		putValue(input, "DatasetId", datasetId);
		input.remove("pageToken");
		while (true)
		{
			InsertedRow[] page = context.fetchAll(request, input);
			String next = null;
			for (InsertedRow row : page)
			{
				next = first(row.getValue("List_NextPageToken"), next);
				items.add(row);
			}
			if (StringUtil.isNullOrEmpty(next) || page.length == 0)
			{
				return items;
			}
			input.setValue("pageToken", next);
		}
	}

	/** Pushes an item with the values of the names (those the row has) taken from the row. */
	private static void pushValues(ExecutionContext4 context, InsertedRow row, String[] names) throws SqlException
	{
		for (String name : names)
		{
			String value = row.getValue(name);
			if (value != null)
			{
				context.setText(name, value);
			}
		}
		context.flush();
	}

	private static void pushRows(ExecutionContext4 context, InsertedRow[] rows, String[] names) throws SqlException
	{
		for (InsertedRow row : rows)
		{
			pushValues(context, row, names);
		}
	}

	/** The bucket and the object name of a gs://bucket/name path. */
	private static String[] objectPath(String remotePath) throws SqlException
	{
		String path = StringUtil.valueOrDefault(remotePath, "");
		if (path.startsWith("gs://"))
		{
			path = path.substring(5);
		}
		int slash = path.indexOf('/');
		String bucket = slash < 0 ? path : path.substring(0, slash);
		if (StringUtil.isNullOrEmpty(bucket))
		{
			throw ExceptionFactory.create(new ErrorInfo2("RemotePath must name a bucket, such as gs://my_bucket/my_file.txt"));
		}
		return new String[] { bucket, slash < 0 ? "" : path.substring(slash + 1) };
	}

	/** DeleteObject: deletes the object of RemotePath from Cloud Storage. */
	private static void deleteObject(ExecutionContext4 context, InsertedRow config) throws SqlException
	{
		String[] object = objectPath(config.getValue("RemotePath"));
		ObjectDeleteParams params = new ObjectDeleteParams();
		params.bucketName = object[0];
		params.objectName = object[1];
		params.accessToken = config.getValue("OAuthAccessToken");
		try
		{
			new ObjectBucketDeleter(params, connectionOf(context)).run();
		}
		catch (SqlException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw ExceptionFactory.wrap(e);
		}
		context.setText("Success", "true");
		context.flush();
	}

	/**
	 * UploadObject: uploads the file of LocalFilePath (or each file of that folder) to RemotePath; a
	 * folder's files, and a file whose RemotePath ends with '/', go under RemotePath by their names.
	 */
	private static void uploadObject(ExecutionContext4 context, InsertedRow config) throws SqlException
	{
		File local = new File(StringUtil.valueOrDefault(config.getValue("LocalFilePath"), ""));
		String[] remote = objectPath(config.getValue("RemotePath"));
		File[] files = local.isDirectory() ? local.listFiles(File::isFile) : new File[] { local };
		Arrays.sort(files);
		for (File file : files)
		{
			String name = remote[1];
			if (local.isDirectory() || name.length() == 0 || name.endsWith("/"))
			{
				name = (name.length() == 0 || name.endsWith("/") ? name : name + "/") + file.getName();
			}
			GcsOptions options = new GcsOptions();
			options.accessToken = config.getValue("OAuthAccessToken");
			options.bucket = remote[0];
			options.folder = "";
			options.fileName = name;
			ResultStreamReader reader = ResultStreamReader.create(options, connectionOf(context));
			ResultObserver observer = new ResultObserver();
			try
			{
				reader.setListener(observer);
				reader.load(new FileInputStream(file));
				reader.start();
				observer.waitForCompletion();
			}
			catch (SqlException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw ExceptionFactory.wrap(e);
			}
			finally
			{
				reader.close();
			}
			if (!StringUtil.isNullOrEmpty(observer.error))
			{
				throw ExceptionFactory.create(new ErrorInfo2("Could not upload " + file.getPath() + " into GCS: " + observer.error));
			}
			context.setText("Object", name);
			context.setText("Success", "true");
			context.flush();
		}
	}

	/**
	 * A POST of jobs/{JobId}/cancel in the billing project (at Region); the job of the answer
	 * becomes the output item.
	 */
	protected static class JobCancelRequest extends ConnectorCommand implements Command
	{
		@Override
		public String getName()
		{
			return "";
		}

		@Override
		public void execute(ExecutionContext4 context) throws SqlException
		{
			this.settings = context;
			requireBillingProjectId();
			jobId = StringUtil.valueOrDefault(context.getText("JobId"), "");
			location = StringUtil.valueOrDefault(context.getText("Region"), "");
			if (StringUtil.isNullOrEmpty(jobId))
			{
				throw ExceptionFactory.create(new ErrorInfo2("JobId required to cancel a job"));
			}
			StringBuilder path = new StringBuilder();
			path.append(StringUtil.urlEncode(context.getText("BillingProjectId"))).append("/jobs/")
					.append(StringUtil.urlEncode(jobId)).append("/cancel");
			if (!StringUtil.isNullOrEmpty(location))
			{
				path.append("?location=").append(StringUtil.urlEncode(location));
			}

			RequestExecution execution = new RequestExecution(createRequest(path.toString(), null));
			HttpTransport transport = new HttpTransport();
			String response = null;
			try
			{
				response = transport.send(execution, "POST");
			}
			finally
			{
				execution.close();
			}

			Hashtable<String, String> mappings = new Hashtable<String, String>();
			mappings.put("/json/job/jobReference/jobId", "JobId");
			mappings.put("/json/job/jobReference/location", "Region");
			new ResponseMapper(context).map(response, mappings, "/json/job", true);
		}
	}

	/** A POST of DataProjectId/datasets making the dataset DatasetId (at Region); the answer becomes the output item. */
	private static class DatasetInsertRequest extends ConnectorCommand implements Command
	{
		@Override
		public String getName()
		{
			return "";
		}

		@Override
		public void execute(ExecutionContext4 context) throws SqlException
		{
			this.settings = context;
			requireDataProjectId();
			JsonWriter2 json = new JsonWriter2();
			json.beginObject().name("datasetReference").beginObject().name("projectId").stringValue(context.getText("DataProjectId"))
					.name("datasetId").stringValue(context.getText("DatasetId")).endScope();
			if (!StringUtil.isNullOrEmpty(context.getText("Region")))
			{
				json.name("location").stringValue(context.getText("Region"));
			}
			json.close();

			RequestExecution execution = new RequestExecution(
					createRequest(StringUtil.urlEncode(context.getText("DataProjectId")) + "/datasets", "application/json"));
			HttpTransport transport = new HttpTransport();
			String response = null;
			try
			{
				execution.setBody(json.toString());
				response = transport.send(execution, "POST");
			}
			finally
			{
				execution.close();
			}
			new ResponseMapper(context).map(response, new Hashtable<String, String>(), "/json", true);
		}
	}

	/**
	 * A GET of a BigQuery list (projects, or the datasets of DataProjectId) whose items
	 * (under root) become the output items.
	 */
	private static class ListRequest extends ConnectorCommand implements Command
	{
		private final String collection;
		private final String root;

		ListRequest(String collection, String root)
		{
			this.collection = collection;
			this.root = root;
		}

		@Override
		public String getName()
		{
			return "";
		}

		@Override
		public void execute(ExecutionContext4 context) throws SqlException
		{
			this.settings = context;
			String pageToken = StringUtil.valueOrDefault(context.getText("pageToken"), "");
			String maxResults = StringUtil.valueOrDefault(context.getText("maxResults"), "1000");

			StringBuilder path = new StringBuilder();
			if (collection == null)
			{
				// the projects list itself: projects?...
				ConnectionSettings2 connection = (ConnectionSettings2) context.readAttribute("connection");
				String endpoint = connection == null ? null : connection.getProperty("PrivateEndpointNameBigQuery");
				path.append(StringUtil.isNullOrEmpty(endpoint) ? BIGQUERY_ENDPOINT : endpoint).append("/bigquery/v2/projects");
			}
			else
			{
				requireDataProjectId();
				path.append(StringUtil.urlEncode(context.getText("DataProjectId"))).append('/').append(collection);
			}
			path.append("?maxResults=").append(StringUtil.urlEncode(maxResults));
			if (!StringUtil.isEmpty(pageToken))
			{
				path.append("&pageToken=").append(StringUtil.urlEncode(pageToken));
			}

			RequestExecution execution = new RequestExecution(createRequest(path.toString(), null));
			HttpTransport transport = new HttpTransport();
			String response = null;
			try
			{
				response = transport.send(execution, "GET");
			}
			finally
			{
				execution.close();
			}

			ResponseMapper mapper = new ResponseMapper(context);
			Hashtable<String, String> head = new Hashtable<String, String>();
			head.put("/json/kind", "List_Kind");
			head.put("/json/etag", "List_Etag");
			head.put("/json/nextPageToken", "List_NextPageToken");
			head.put("/json/totalItems", "List_TotalItems");
			mapper.map(response, head, "/json/" + root, true);
		}
	}
}
