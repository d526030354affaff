package ZenteVan;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The settings of one connection (session): the connection properties given in the connection
 * string, looked up by case-insensitive name and falling back to the defaults of the connection
 * property table (ConnectionPropertyMetadata3); the provider settings (ConnectionSetting) in force
 * for the connection; the connection's state (open, catalog, auto-commit), its logger, schema
 * definitions and store of named values.
 */
public class ConnectionSettings2 implements TableMetadataSource
{
	/** Entries per property in the property table, and the offsets used here. */
	private static final int FIELD_COUNT = 19;
	private static final int DEFAULT_VALUE = 3;

	private static volatile Map<String, String> defaults;

	private final TreeMap<String, Object> properties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	private final EnumMap<ConnectionSetting, Object> providerSettings = new EnumMap<ConnectionSetting, Object>(ConnectionSetting.class);

	private final NamedValueStore namedValues = new ValueStore();

	private boolean connected;

	private boolean autoCommit = true;

	private int transactionIsolation = -1;

	private Logger2 logger;

	private SchemaProvider schemaProvider;

	/** The tables, columns, procedures and parameters the catalog scripts read (see CatalogLookup.read). */
	private final MetadataCache metadataCache = new MetadataCache(new FilterState());

	/**
	 * Creates settings with no connection property set (every property has its default).
	 */
	public ConnectionSettings2()
	{
	}

	/**
	 * Creates the settings of a connection string <code>Name=Value;...</code>
	 * (see DriverInfo.parseConnectionString for its rules).
	 *
	 * @param connectionString the connection string
	 * @throws SqlException when the connection string is malformed
	 */
	public ConnectionSettings2(String connectionString) throws SqlException
	{
		this(DriverInfo.parseConnectionString(connectionString));
	}

	/**
	 * Creates settings from property names and values.
	 *
	 * @param values the connection properties
	 */
	public ConnectionSettings2(Map<String, String> values)
	{
		if (values != null)
		{
			for (Map.Entry<String, String> e : values.entrySet())
			{
				put(e.getKey(), e.getValue());
			}
		}
	}

	// ------------------------------------------------------------------ connection properties

	/**
	 * Gets a connection property (case-insensitive name): the value set for it, else its default
	 * in the property table.
	 *
	 * @param name property name
	 * @return the value, or null when it is neither set nor a known property
	 */
	public String get(String name)
	{
		if (name == null)
		{
			return null;
		}
		Object value;
		synchronized (properties)
		{
			value = properties.get(name);
		}
		if (value != null)
		{
			return value instanceof String ? (String) value : String.valueOf(value);
		}
		return getDefault(name);
	}

	/**
	 * Sets a connection property (case-insensitive name); null removes it, so that its default
	 * is in force again.
	 */
	public void put(String name, String value)
	{
		setProperty(name, value);
	}

	/**
	 * Same as get(name).
	 */
	public String getProperty(String name)
	{
		return get(name);
	}

	/**
	 * Sets a connection property or internal setting to any value; null removes it.
	 */
	public void setProperty(String name, Object value)
	{
		if (name == null)
		{
			return;
		}
		synchronized (properties)
		{
			if (value == null)
			{
				properties.remove(name);
			}
			else
			{
				properties.put(name, value);
			}
		}
	}

	/**
	 * Reads a property as a boolean: true/yes/on/1 and false/no/off/0 (any case).
	 *
	 * @param name property name
	 * @param defaultValue the result when the property is empty or not a boolean
	 */
	public boolean getBoolean(String name, boolean defaultValue)
	{
		return toBoolean(get(name), defaultValue);
	}

	/**
	 * Reads a property as an int.
	 *
	 * @param name property name
	 * @param defaultValue the result when the property is empty or not a number
	 */
	public int getInt(String name, int defaultValue)
	{
		String value = get(name);
		if (value == null)
		{
			return defaultValue;
		}
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * @return the names of all connection properties: those of the property table and those set
	 *         on this connection (a new list)
	 */
	public List<String> getPropertyNames()
	{
		TreeMap<String, String> names = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (String name : defaults().keySet())
		{
			names.put(name, name);
		}
		synchronized (properties)
		{
			for (String name : properties.keySet())
			{
				if (!names.containsKey(name))
				{
					names.put(name, name);
				}
			}
		}
		return new ArrayList<String>(names.values());
	}

	/**
	 * @return the key under which pooled connections of the same settings are kept: the
	 *         connection string of the set properties, names in lower case
	 */
	public String getPoolKey()
	{
		StringBuilder sb = new StringBuilder();
		synchronized (properties)
		{
			for (Map.Entry<String, Object> e : properties.entrySet())
			{
				if (!(e.getValue() instanceof String))
				{
					continue;
				}
				if (sb.length() > 0)
				{
					sb.append(';');
				}
				sb.append(e.getKey().toLowerCase()).append('=').append(quote((String) e.getValue()));
			}
		}
		return sb.toString();
	}

	/**
	 * @return this connection's identity as text
	 */
	public String getHashCode()
	{
		return Integer.toString(System.identityHashCode(this));
	}

	/**
	 * @return the Timeout property in seconds (0 = no timeout)
	 */
	public int getTimeoutSeconds()
	{
		return getInt("Timeout", toInt(getDefault("Timeout"), 0));
	}

	/**
	 * @return the Verbosity property
	 */
	public int getVerbosity()
	{
		return getInt("Verbosity", toInt(getDefault("Verbosity"), 1));
	}

	/**
	 * @return the default catalog: the ProjectId property
	 */
	public String getCatalog()
	{
		return get("ProjectId");
	}

	/**
	 * Sets the default catalog (the ProjectId property).
	 */
	public void setCatalog(String catalog)
	{
		put("ProjectId", catalog);
	}

	/**
	 * @return the default schema: the DatasetId property
	 */
	public String getSchema()
	{
		return get("DatasetId");
	}

	/**
	 * @return the logger of this connection, or null when it logs nothing
	 */
	public Logger2 getLogger()
	{
		return logger;
	}

	/**
	 * Sets the logger of this connection (null: log nothing).
	 */
	public void setLogger(Logger2 logger)
	{
		this.logger = logger;
	}

	/**
	 * @return the table definitions the application gave in place of the server's, or null
	 */
	public SchemaProvider getSchemaProvider()
	{
		return schemaProvider;
	}

	/**
	 * Sets the table definitions to use in place of the server's (null: the server's).
	 */
	public void setSchemaProvider(SchemaProvider schemaProvider)
	{
		this.schemaProvider = schemaProvider;
		// the columns kept were read with the definitions before
		metadataCache.invalidate(MetadataType.Catalogs, null, null, null);
	}

	/** What the catalog read for this connection, kept until a DDL statement or SYS_CLEARMETADATACACHE forgets it. */
	MetadataCache getMetadataCache()
	{
		return metadataCache;
	}

	// ------------------------------------------------------------------ provider settings

	/**
	 * Sets a provider setting for this connection; null removes it.
	 */
	public void set(ConnectionSetting setting, Object value)
	{
		synchronized (providerSettings)
		{
			if (value == null)
			{
				providerSettings.remove(setting);
			}
			else
			{
				providerSettings.put(setting, value);
			}
		}
	}

	/**
	 * @return the value of a provider setting, or null when it is not set
	 */
	public Object getParameter(ConnectionSetting setting)
	{
		synchronized (providerSettings)
		{
			return providerSettings.get(setting);
		}
	}

	/**
	 * Reads a provider setting as a boolean (a Boolean, or text such as "true").
	 */
	public boolean getBoolean(ConnectionSetting setting, boolean defaultValue)
	{
		Object value = getParameter(setting);
		if (value instanceof Boolean)
		{
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof String)
		{
			return toBoolean((String) value, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Same as getBoolean(setting, defaultValue).
	 */
	public boolean isSettingEnabled(ConnectionSetting setting, boolean defaultValue)
	{
		return getBoolean(setting, defaultValue);
	}

	// ------------------------------------------------------------------ state

	/**
	 * Opens the session.
	 */
	public void open() throws SqlException
	{
		synchronized (this)
		{
			connected = true;
		}
	}

	/**
	 * @return true between open() and close()
	 */
	public boolean isConnected()
	{
		synchronized (this)
		{
			return connected;
		}
	}

	/**
	 * Throws when the session is not open.
	 */
	public void validate() throws SqlException
	{
		if (!isConnected())
		{
			throw new SqlException("ConnectionSettings2", "The connection is closed.");
		}
	}

	/**
	 * Opens the session when it is not open, then validates it.
	 */
	public void verify() throws SqlException
	{
		if (!isConnected())
		{
			open();
		}
		validate();
	}

	/**
	 * Closes the session and releases the values of its store.
	 */
	public void close() throws SqlException
	{
		synchronized (this)
		{
			connected = false;
		}
		((ValueStore) namedValues).release();
	}

	public boolean getAutoCommit()
	{
		synchronized (this)
		{
			return autoCommit;
		}
	}

	public void setAutoCommit(boolean autoCommit)
	{
		synchronized (this)
		{
			this.autoCommit = autoCommit;
		}
	}

	public void setTransactionIsolation(int level)
	{
		synchronized (this)
		{
			this.transactionIsolation = level;
		}
	}

	/**
	 * Google BigQuery sessions have no transactions to commit.
	 */
	public void commit() throws SqlException
	{
		throw new SqlException("ConnectionSettings2", "Transactions are not supported.");
	}

	/**
	 * Google BigQuery sessions have no transactions to roll back.
	 */
	public void rollback() throws SqlException
	{
		throw new SqlException("ConnectionSettings2", "Transactions are not supported.");
	}

	/**
	 * @return the store of values kept for the life of this connection
	 */
	public NamedValueStore getNamedValues()
	{
		return namedValues;
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * @return the default of a property in the property table, or null for an unknown name
	 */
	private static String getDefault(String name)
	{
		return name == null ? null : defaults().get(name);
	}

	private static Map<String, String> defaults()
	{
		Map<String, String> map = defaults;
		if (map == null)
		{
			TreeMap<String, String> m = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			String[] table = ConnectionPropertyMetadata3.INSTANCE.getProperties();
			for (int i = 0; i + FIELD_COUNT <= table.length; i += FIELD_COUNT)
			{
				m.put(table[i], table[i + DEFAULT_VALUE]);
			}
			defaults = map = m;
		}
		return map;
	}

	private static boolean toBoolean(String value, boolean defaultValue)
	{
		if (value == null)
		{
			return defaultValue;
		}
		String v = value.trim();
		if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on") || v.equals("1"))
		{
			return true;
		}
		if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no") || v.equalsIgnoreCase("off") || v.equals("0"))
		{
			return false;
		}
		return defaultValue;
	}

	private static int toInt(String value, int defaultValue)
	{
		try
		{
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/** Quotes a value for a connection string when it would not read back as it is. */
	static String quote(String value)
	{
		if (value.length() == 0)
		{
			return value;
		}
		boolean needs = value.indexOf(';') >= 0 || value.charAt(0) == '\'' || value.charAt(0) == '"'
				|| Character.isWhitespace(value.charAt(0)) || Character.isWhitespace(value.charAt(value.length() - 1));
		if (!needs)
		{
			return value;
		}
		return "'" + value.replace("'", "''") + "'";
	}

	/** The named-value store of a connection; close() runs each value's release action. */
	private static class ValueStore implements NamedValueStore
	{
		private final Hashtable<String, ThrowingAction> values = new Hashtable<String, ThrowingAction>();

		@Override
		public void put(String name, ThrowingAction value)
		{
			if (value == null)
			{
				values.remove(name);
			}
			else
			{
				values.put(name, value);
			}
		}

		@Override
		public ThrowingAction get(String name)
		{
			return values.get(name);
		}

		@Override
		public void remove(String name)
		{
			values.remove(name);
		}

		@Override
		public void clear()
		{
			values.clear();
		}

		void release()
		{
			List<ThrowingAction> all;
			synchronized (values)
			{
				all = new ArrayList<ThrowingAction>(values.values());
				values.clear();
			}
			for (ThrowingAction action : all)
			{
				try
				{
					action.execute();
				}
				catch (Exception e)
				{
					// a value that fails to release must not keep the others
				}
			}
		}
	}

	/**
	 * Reads a provider setting that holds a list of values (a String[]), or defaultValue when it is not set.
	 */
	public String[] getValues(ConnectionSetting setting, String[] defaultValue)
	{
		Object value = getParameter(setting);
		if (value instanceof String[])
		{
			return (String[]) value;
		}
		return defaultValue;
	}

	/** The query pipeline of the session (see ProviderRegistry.createPipeline), set when the connection opens. */
	private ColumnCatalog columnCatalog;

	/** The query pipeline the session's statements run through, or null before the connection set one. */
	public ColumnCatalog getColumnCatalog()
	{
		return columnCatalog;
	}

	public void setColumnCatalog(ColumnCatalog columnCatalog)
	{
		this.columnCatalog = columnCatalog;
	}

	/**
	 * Whether a failed request is an error of the BigQuery API as a whole (an HTTP error reply other
	 * than 403 or 404, e.g. the credentials refused), which a listing over all projects passes on; a
	 * 403 or 404 only tells that one project cannot be read, and other errors are not the API's.
	 */
	public static boolean isApiError(ConnectionSettings2 connection, SqlException e)
	{
		if (!(e instanceof ErrorChainException))
		{
			return false;
		}
		String status = ((ErrorChainException) e).findAttribute("exception.code");
		return status != null && !status.equals("403") && !status.equals("404");
	}

	/** Whether the session answers from its cache only (Offline). */
	public boolean isOffline()
	{
		return getBoolean("Offline", false);
	}

	/** Whether the session has a cache database to cache results in (CacheLocation or CacheConnection). */
	public boolean supportsCaching()
	{
		return !StringUtil.isEmpty(get("CacheLocation")) || !StringUtil.isEmpty(get("CacheConnection"));
	}

	// ------------------------------------------------------------------ TableMetadataSource: the session as the engine reads it

	public String getProductName()
	{
		return "Google BigQuery";
	}

	public String getVersion()
	{
		return "25.0.9539";
	}

	/** The datasets of the session's project, as the pipeline lists them. */
	public List<String> getSchemaNames()
	{
		List<String> names = new java.util.ArrayList<String>();
		try
		{
			if (columnCatalog != null)
			{
				for (Tuple schema : columnCatalog.getSchemas(getCatalog()))
				{
					names.add(schema.getName());
				}
			}
		}
		catch (Exception e)
		{
			throw new RuntimeWrapper(e);
		}
		return names;
	}

	/** The value of a connection property (the engine's settings getter). */
	public String quoteIdentifier(String name)
	{
		return getProperty(name);
	}

	public void setProperty(String name, String value)
	{
		setProperty(name, (Object) value);
	}

	/** A table and the names of its columns that match the pattern, from the pipeline. */
	public Tuple[] getColumns(String schema, String table, String criteria) throws Exception
	{
		List<String> columns = new java.util.ArrayList<String>();
		for (ColumnMetadata2 column : columnCatalog.getColumns(getCatalog(), schema, table, criteria))
		{
			columns.add(column.getColumnName());
		}
		return new Tuple[] { new Tuple(table, schema, columns) };
	}

	/** The tables of a dataset that match the pattern and types (comma-separated), from the pipeline. */
	public Tuple[] getTables(String schema, String table, String types) throws Exception
	{
		TableEntry[] tables = columnCatalog.getTables(getCatalog(), schema, table, types == null ? null : types.split("\\s*,\\s*"));
		Tuple[] found = new Tuple[tables == null ? 0 : tables.length];
		for (int i = 0; i < found.length; i++)
		{
			found[i] = new Tuple(tables[i].getTableName(), tables[i].getSchemaName(), java.util.Collections.singletonList(tables[i].getTableType()));
		}
		return found;
	}

	/** BigQuery tables have no indexes. */
	public ColumnMetadata2[] getIndexes(String schema, String table, String indexName)
	{
		return new ColumnMetadata2[0];
	}

	public void registerListener(FunctionDef function)
	{
		try
		{
			FunctionRegistry.register(function);
		}
		catch (Exception e)
		{
			throw new RuntimeWrapper(e);
		}
	}

	/** Resolves the functions of a statement against the registered and built-in functions. */
	public ResultResolver2 createStatement(Command2 command)
	{
		return new ResultResolver2()
		{
			public FunctionDef resolve(FunctionCall call, boolean aggregate)
			{
				return FunctionRegistry.find(call.getName());
			}

			public boolean canResolve(ConnectionHandle2 table, FunctionCall call, boolean aggregate)
			{
				return FunctionRegistry.find(call.getName()) != null;
			}
		};
	}

	public Logger2 getConfig()
	{
		return getLogger();
	}

	/** The session has no query rewriter of its own: BigQuery takes the SQL as the engine writes it. */
	public ExpressionRewriter2 openSession()
	{
		return null;
	}

	/** The provider of this session's access tokens (made on first use). */
	private ITokenProvider tokenProvider;

	/**
	 * The provider of the access tokens this session's requests carry: the BigQuery OAuth settings,
	 * which get the token by AuthScheme (see OAuthTokenProvider) and set OAuthAccessToken on this session.
	 */
	public synchronized ITokenProvider getTokenProvider()
	{
		if (tokenProvider == null)
		{
			BigQueryOAuthSettings provider = new BigQueryOAuthSettings();
			provider.setConnection(this);
			tokenProvider = provider;
		}
		return tokenProvider;
	}

	/** The connection's in-memory tables (#TEMP tables and LastResultInfo). */
	private final TableStore memoryStore = new TableStore();

	public TableStore getMemoryStore()
	{
		return memoryStore;
	}

	/** The factory that turns the session's statements into the tasks that run them. */
	public TaskBuilder getTaskFactory()
	{
		return new TaskBuilder();
	}

	/** The sizes of the JDBC types on this connection (DefaultColumnSize...). */
	public TypeLimits getTypeLimits()
	{
		return new TypeLimits(this);
	}

	/**
	 * The names of the properties set to a stream (an InputStream or OutputStream the application
	 * gave with setProperty), in name order: the sources a stream storage session reads rows from.
	 */
	public ArrayList<String> getSourceNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		synchronized (properties)
		{
			for (Map.Entry<String, Object> entry : properties.entrySet())
			{
				Object value = entry.getValue();
				if (value instanceof java.io.InputStream || value instanceof java.io.OutputStream || value instanceof BlockStream)
					names.add(entry.getKey());
			}
		}
		return names;
	}

	/** The object a property was set to (a stream source, see getSourceNames), or null. */
	public Object getSource(String name)
	{
		synchronized (properties)
		{
			return properties.get(name);
		}
	}

	/** The BigQuery table types listed as tables (keys) and as views (values). */
	private static final NameSet TABLE_TYPES = new NameSet()
	{
		public String[] getKeys()
		{
			return new String[] { "TABLE", "EXTERNAL", "SNAPSHOT", "CLONE" };
		}

		public String[] getValues()
		{
			return new String[] { "VIEW", "MATERIALIZED_VIEW" };
		}
	};

	/** The table types this session lists as tables (keys) and as views (values). */
	public NameSet getNameSet()
	{
		return TABLE_TYPES;
	}

	/**
	 * The tables of those types matching the names (null: any), from the pipeline; with no schema
	 * and options.expandCatalogSchemas, those of every dataset of the catalog.
	 */
	public TableEntry[] getObjects(String catalog, String schema, String table, String[] types, ConnectionOptions options) throws Exception
	{
		if (schema != null || options == null || !options.expandCatalogSchemas)
			return columnCatalog.getTables(catalog, schema, table, types);
		List<TableEntry> found = new ArrayList<TableEntry>();
		for (Tuple dataset : columnCatalog.getSchemas(catalog == null ? getCatalog() : catalog))
		{
			TableEntry[] tables = columnCatalog.getTables(catalog, dataset.getName(), table, types);
			if (tables != null)
				found.addAll(java.util.Arrays.asList(tables));
		}
		return found.toArray(new TableEntry[found.size()]);
	}

	/**
	 * The tables, views and (unless tablesOnly) stored procedures of a schema whose name matches
	 * (null: any), from the pipeline.
	 */
	public SchemaObjectInfo.Listing findSchemaObjects(String catalog, String schema, String name, boolean tablesOnly) throws Exception
	{
		SchemaObjectInfo.Listing found = new SchemaObjectInfo.Listing();
		TableEntry[] tables = columnCatalog.getTables(catalog, schema, name, null);
		for (int i = 0; tables != null && i < tables.length; i++)
			found.add(new SchemaObjectInfo(tables[i].getCatalogName(), tables[i].getSchemaName(), tables[i].getTableName(),
					TableListing.isView(tables[i].getTableType(), "TABLE") ? "VIEW" : "TABLE"));
		if (!tablesOnly)
		{
			ProcedureInfo[] procedures = columnCatalog.getProcedures(catalog, schema, name);
			for (int i = 0; procedures != null && i < procedures.length; i++)
				found.add(new SchemaObjectInfo(catalog, schema, procedures[i].getName(), "PROCEDURE"));
		}
		return found;
	}

	/**
	 * The parameters of a statement given as SQL text: for a procedure call (EXEC, CALL) the inputs
	 * its procedure declares, else one per parameter marker, typed as the statement gives it.
	 */
	public ParameterSet describeParameters(String catalog, String schema, String sql) throws Exception
	{
		QuerySource query = SqlQuery.parse(sql);
		ParameterSet parameters = new ParameterSet();
		ConnectionHandle2 procedure = query.getCommand() == null ? null : query.getCommand().getProcedureName();
		if (procedure != null)
		{
			for (ParameterDef p : new CatalogLookup(this, null).getProcedureColumns(catalog, schema, procedure.getName()))
			{
				if (p.getMode() == 1 || p.getMode() == 2)
					parameters.add(p);
			}
			return parameters;
		}
		for (Literal literal : query.getLiterals())
		{
			if (literal.isParameter())
				parameters.add(new ParameterDef(parameters.size() + 1, literal.getParameterName(), literal.getParameterName(), null,
						literal.getParameterName(), literal.getParameterName(), 1, literal.getSqlType(), 0, 0, 0, 2, false, null, null, null));
		}
		return parameters;
	}
}
