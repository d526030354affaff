/*
 * Holds what one storage connection needs: a private settings context built from the caller's
 * settings plus per-call overrides, the provider resolved from the location URL, the parameters
 * parsed from that URL, and credentials built from the merged properties. The constructor resolves
 * these in a set order, since each step reads values from the ones before it. execute hands the
 * session to the provider to open a connection, and release hands the provider, properties,
 * connection and settings back to Providers. The copy constructor shares the provider, connection
 * and streams with its source but builds fresh settings, credentials and its own map of URL
 * parameters.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

public class ConnectionSession {
	/**
	 * Static, so a single flag switches debugLog output on or off for every session at once.
	 */
	public static boolean debugEnabled = false;
	/**
	 * Not final because prepareParams rewrites it for file-system locations.
	 */
	private String url;
	private final String charset;
	private final boolean overrideCharset;
	private final ConnectionSettings2 connection;
	private final InsertedRow properties;
	private final ExecutionContext4 settings;
	private CancellationToken cancellation;
	private BlockStream rowStream = null;
	private OutputSink sink;
	private ChunkSink pending;
	private BlockStream altRowStream;
	private final ConnectionBase driver;
	private final HashMap<String, String> urlParams;
	private final String cdataPath;
	/**
	 * Read from the connection's MaxThreads setting, with 5 as the default passed to the
	 * conversion.
	 */
	private int maxThreads;
	private final ChunkHandler credentials;

	public ConnectionSession(ExecutionContext4 context, InsertedRow overrides, String url) throws SqlException {
		this.url = url;
		// Merging comes first: properties, cancellation and connection are all read from the
		// merged settings below.
		this.settings = mergeSettings(context, overrides);
		this.properties = this.settings.getCurrentValue();
		this.cancellation = (CancellationToken)this.settings.readAttribute("cancellation");
		this.connection = (ConnectionSettings2)this.settings.readAttribute("connection");
		this.maxThreads = StringUtil.toInt(this.connection.get("MaxThreads"), 5);
		// A failure to build credentials is logged through the connection's logger and rethrown
		// wrapped, which aborts construction.
		this.credentials = createCredentials(this.properties, this.connection.getLogger());
		this.charset = StringUtil.defaultIfEmpty(this.properties.getValue("charset"), "utf-8");
		this.overrideCharset = StringUtil.toBoolean(this.properties.getValue("OverrideCharset"), false);
		this.driver = Providers.resolve(this.url, this.connection);
		// prepareParams reads properties and may rewrite url, so it must run after both are set;
		// while it runs urlParams is still null, so getProperty consults only the session
		// properties.
		this.urlParams = this.prepareParams(this.connection, this.driver, this.url);
		this.cdataPath = StringUtil.defaultIfEmpty(this.urlParams.get("cdata_internal_absolute_path"), "");
		// Masking runs last because it reads both the properties and the parsed URL parameters.
		this.maskSensitiveParams();
	}

	/**
	 * The copy does not rerun prepareParams or the masking step; it reuses the source's url,
	 * provider and stream state as they stand.
	 */
	public ConnectionSession(ConnectionSession source) throws SqlException {
		this.url = source.url;
		this.cdataPath = source.cdataPath;
		this.driver = source.driver;
		this.charset = source.charset;
		this.overrideCharset = source.overrideCharset;
		this.maxThreads = source.maxThreads;
		this.cancellation = source.cancellation;
		this.connection = source.connection;
		this.rowStream = source.rowStream;
		this.sink = source.sink;
		this.pending = source.pending;
		this.altRowStream = source.altRowStream;
		// The source's settings are merged again, with no overrides, into a new child context
		// instead of being shared.
		this.settings = mergeSettings(source.settings, null);
		this.properties = this.settings.getCurrentValue();
		// Parameters are copied entry by entry into a new map, so later changes to either
		// session's map do not reach the other.
		this.urlParams = new HashMap();
		String[] names = source.getParamNames();
		int count = names.length;

		for(int index = 0; index < count; ++index) {
			String name = names[index];
			this.urlParams.put(name, source.urlParams.get(name));
		}

		// Credentials are rebuilt from the copy's properties instead of being shared with the
		// source.
		this.credentials = createCredentials(this.properties, this.connection.getLogger());
	}

	/**
	 * The context must be an RssFeedWriter, or the cast throws. A child of its connection receives
	 * the context's current values and then the overrides, written in that order, and the wrapping
	 * writer's current value is marked read-only.
	 */
	private static ExecutionContext4 mergeSettings(ExecutionContext4 context, InsertedRow overrides) throws SqlException {
		ExecutionContext5 parent = ((RssFeedWriter)context).getConnection();
		ExecutionContext5 child = parent.createChild(parent.getOwner(), null, null, null);
		LogTarget merged = new LogTarget();
		copyProperties(merged, context.getCurrentValue());
		copyProperties(merged, overrides);
		child.setProperties(merged);
		RssFeedWriter writer = new RssFeedWriter(child);
		((SchemaConnection)writer.getCurrentValue()).setReadOnly(true);
		return writer;
	}

	/**
	 * A null config copies nothing. A single-valued config copies each key once; otherwise every
	 * value is copied, so a name "Header" with three values becomes Header, Header#2 and Header#3.
	 */
	private static void copyProperties(LogTarget target, InsertedRow config) throws SqlException {
		if (config != null) {
			int nameIndex;
			if (config.isSingleValued()) {
				Enumeration keys = StringUtil.keys(config.getMap());

				while(keys.hasMoreElements()) {
					String key = (String)keys.nextElement();
					target.setValue(key, config.getValue(key));
				}
			} else {
				String[] names = config.getNames();
				int nameCount = names.length;

				for(nameIndex = 0; nameIndex < nameCount; ++nameIndex) {
					String name = names[nameIndex];
					int valueCount = config.getValueCount(name);

					// repeated values are stored as name, name#2, name#3, ...
					for(int valueIndex = 0; valueIndex < valueCount; ++valueIndex) {
						String suffix = valueIndex == 0 ? "" : "#" + (valueIndex + 1);
						target.setValue(name + suffix, config.getValueAt(name, valueIndex));
					}
				}

			}
		}
	}

	private static ChunkHandler createCredentials(InsertedRow config, Logger2 logger) throws SqlException {
		try {
			return CredentialsFactory.create(config);
		} catch (Exception e) {
			CredentialsFactory.logFailure(logger, e);
			throw ExceptionFactory.wrap((Throwable)e);
		}
	}

	private void maskSensitiveParams() throws SqlException {
		// Applies only to the four Azure providers, and only when a shared access signature is set
		// as a session property or connection setting; "sig" is then appended, so an empty list
		// becomes "sig" and "token" becomes "token,sig".
		if ((this.driver == Providers.azureBlob || this.driver == Providers.azureFiles || this.driver == Providers.adlsGen2 || this.driver == Providers.adlsGen2Secure) && !StringUtil.isEmpty(StringUtil.defaultIfEmpty(this.getProperty("AzureSharedAccessSignature"), this.getConnectionSetting("AzureSharedAccessSignature")))) {
			String sensitive = this.getProperty("sensitiveurlparams");
			this.setProperty("sensitiveurlparams", StringUtil.isEmpty(sensitive) ? "sig" : sensitive + ",sig");
		}
	}

	private HashMap<String, String> prepareParams(ConnectionSettings2 settings, ConnectionBase provider, String url) throws SqlException {
		// File-system locations are resolved and normalized before parsing, and the result
		// replaces url, so getUrl returns the rewritten path.
		if (provider == Providers.fileSystem) {
			this.url = StorageUtil.resolvePath(this.url);
			this.url = StringUtil.normalizePath(this.url);
		}

		HashMap params = provider.parseUrl(this.url);
		// The stream provider reuses a stream cached under "STREAM" in the connection's named
		// values; otherwise each source is tried in order until one opens, and that stream is
		// cached for later sessions.
		if (provider == Providers.stream) {
			NamedValueStore cache = settings.getNamedValues();
			BlockStream stream = (BlockStream)cache.get("STREAM");
			if (stream == null) {
				// The scan depth is scaled by 2048 before it is passed on, so the default of 1000
				// gives 2,048,000.
				int scanDepth = StringUtil.toInt(this.getProperty("RowScanDepth"), 1000);
				Iterator sources = ((ArrayList)settings.getSourceNames()).iterator();

				while(sources.hasNext()) {
					String sourceName = (String)sources.next();
					stream = StreamFactory.open(settings.getSource(sourceName), false, scanDepth * 2048);
					if (stream != null) {
						cache.put("STREAM", stream);
						break;
					}
				}
			}

			this.rowStream = stream;
		} else if (provider == Providers.adlsGen2 || provider == Providers.adlsGen2Secure) {
			// The account comes from the URL first, then from the AzureAccount property, which is
			// written back into the parameters; if both are empty, construction fails with a
			// configuration error.
			String account = (String)params.get("ADLGen2Account");
			if (StringUtil.isEmpty(account)) {
				account = this.properties.getValue("AzureAccount");
				params.put("ADLGen2Account", account);
			}

			if (StringUtil.isEmpty(account)) {
				throw ExceptionBuilder.configError("The AzureAccount connection property is required for connecting to Azure Data Lake Gen2 storage.");
			}

			params.put("ADLGen2Domain", UrlUtils.buildDfsUrl(url, account, this.properties.getValue("AzureEnvironment")));
		}

		return params;
	}

	public FileSystemConnection execute() throws SqlException {
		// Uses a default TransferListener built for this session.
		return this.execute(new TransferListener(this));
	}

	public FileSystemConnection execute(TransferListener options) throws SqlException {
		// The provider opens the connection and receives this session as its source of settings,
		// parameters and credentials.
		return this.driver.createConnection(this, options);
	}

	public void release() throws SqlException {
		Providers.release(this.driver, this.properties, this.connection, this.settings);
	}

	public void setProperty(String name, String value) throws SqlException {
		this.properties.setValue(name, value);
	}

	/** The session property, else the parameter of the location URL of the name (ADLGen2Domain, ...). */
	public String getProperty(String name) throws SqlException {
		// An empty property value counts as missing, so the URL parameter of the same name is used
		// in its place.
		String value = this.properties.getValue(name);
		return StringUtil.isEmpty(value) && this.urlParams != null ? this.urlParams.get(name) : value;
	}

	/**
	 * Unlike getProperty, this and the count, int and boolean getters below read only the session
	 * properties, with no fallback to URL parameters.
	 */
	public String getPropertyAt(String name, int index) throws SqlException {
		return this.properties.getValueAt(name, index);
	}

	public String getPropertyOrDefault(String name, String defaultValue) throws SqlException {
		return StringUtil.defaultIfEmpty(this.getProperty(name), defaultValue);
	}

	public int getPropertyCount(String name) throws SqlException {
		return this.properties.getValueCount(name);
	}

	public int getIntPropertyOrDefault(String name, int defaultValue) throws SqlException {
		return StringUtil.toInt(this.properties.getValue(name), defaultValue);
	}

	public boolean getBooleanProperty(String name, boolean defaultValue) throws SqlException {
		return StringUtil.toBoolean(this.properties.getValue(name), defaultValue);
	}

	public String getConnectionParam(String name) {
		// Reads only the parsed URL parameters and returns null when the name is absent.
		return this.urlParams.get(name);
	}

	public String getConnectionParamOrDefault(String name, String defaultValue) {
		return StringUtil.defaultIfEmpty(this.urlParams.get(name), defaultValue);
	}

	public String getConnectionSetting(String name) {
		return this.connection.get(name);
	}

	public ConnectionSettings2 getConnection() {
		return this.connection;
	}

	public String[] getParamNames() {
		return StringUtil.keyArray(this.urlParams);
	}

	public String getUrl() {
		return this.url;
	}

	public String getCharset() {
		return this.charset;
	}

	public boolean isCharsetOverridden() {
		return this.overrideCharset;
	}

	public ConnectionBase getDriver() {
		return this.driver;
	}

	public String getCdataPath() {
		return this.cdataPath;
	}

	public BlockStream getRowStream() {
		return this.rowStream;
	}

	public OutputSink getSink() {
		return this.sink;
	}

	public ChunkSink getPending() {
		return this.pending;
	}

	public BlockStream getAltRowStream() {
		return this.altRowStream;
	}

	public ExecutionContext4 getSettings() {
		return this.settings;
	}

	public CancellationToken getCancellation() {
		return this.cancellation;
	}

	public InsertedRow getProperties() {
		return this.properties;
	}

	public Logger2 getLogger() {
		return this.connection.getLogger();
	}

	public ChunkHandler getCredentials() {
		return this.credentials;
	}

	public int getMaxThreads() {
		return this.maxThreads;
	}

	public static void debugLog(String message) {
		if (debugEnabled) {
			String time = DateTimeValue.now().format("HH:mm:ss.SSS");
			// Index 2 of the trace is the method that called debugLog: index 0 is getStackTrace
			// and index 1 is debugLog itself.
			StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
			String location = caller.getClassName() + "#" + caller.getMethodName();
			System.out.println(StringUtil.format("{0} [{1}]\r\n\t>> {2}\n", new String[]{time, location, message}));
		}
	}
}
