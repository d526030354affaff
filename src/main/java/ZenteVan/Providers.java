package ZenteVan;

/**
 * The storage providers a location URL can name (ConnectionBase), and the choice of one for a
 * storage session (ConnectionSession): the provider whose prefix the URL starts with; a stream
 * given to the connection when the URL is empty; else the local file system.
 */
final class Providers
{
	public static final ConnectionBase fileSystem = LocalFileProvider.INSTANCE;
	public static final ConnectionBase stream = StreamProvider.INSTANCE;
	public static final ConnectionBase azureBlob = new AzureStorageProvider("azure blob", "azureblob://", AzureStorageProvider.BLOB);
	public static final ConnectionBase azureFiles = new AzureStorageProvider("azure file", "azurefile://", AzureStorageProvider.FILES);
	public static final ConnectionBase adlsGen2 = new AzureStorageProvider("adls gen2", "abfs://", AzureStorageProvider.ADLS_GEN2);
	public static final ConnectionBase adlsGen2Secure = new AzureStorageProvider("adls gen2 secure", "abfss://", AzureStorageProvider.ADLS_GEN2);

	private static final ConnectionBase[] ALL = { stream, azureBlob, azureFiles, adlsGen2, adlsGen2Secure,
			ConnectionProtocol.INSTANCE, HttpCredentialsProtocol.INSTANCE, OracleCloudStorageProvider.instance, fileSystem };

	private Providers()
	{
	}

	/** The provider of a location URL. */
	static ConnectionBase resolve(String url, ConnectionSettings2 connection)
	{
		for (ConnectionBase provider : ALL)
		{
			if (provider.accepts(url))
				return provider;
		}
		if (StringUtil.isEmpty(url) && connection != null && !connection.getSourceNames().isEmpty())
			return stream;
		return fileSystem;
	}

	/**
	 * Frees what a session of the provider kept on its connection: the row stream a stream
	 * session opened is closed and dropped from the connection's named values.
	 */
	static void release(ConnectionBase provider, InsertedRow properties, ConnectionSettings2 connection, ExecutionContext4 settings) throws SqlException
	{
		if (provider != stream || connection == null)
			return;
		NamedValueStore cache = connection.getNamedValues();
		ThrowingAction opened = cache.get("STREAM");
		cache.remove("STREAM");
		if (opened != null)
		{
			try
			{
				opened.execute();
			}
			catch (Exception e)
			{
				throw ExceptionFactory.wrap(e);
			}
		}
	}
}
