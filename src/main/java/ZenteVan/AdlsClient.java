package ZenteVan;

import java.util.Hashtable;

/**
 * A client of the Azure Data Lake Storage Gen2 REST API (the dfs endpoint; AdlGen2FileSystem,
 * PathLister, ContentWriter): sends a request for a storage session, authorized with the account
 * key (AzureAccessKey, SharedKey) or a shared access signature (AzureSharedAccessSignature) of
 * the session's account (ADLGen2Account), and keeps the response headers (x-ms-continuation).
 */
class AdlsClient
{
	private volatile AzureRequestSigner sender;
	private Hashtable<String, String> responseHeaders;

	/** Sends the request and returns the response body (the URL's path is given unencoded). */
	public String execute(ConnectionSession config, String url, String method, byte[] body) throws ErrorChainException
	{
		return run(config, null, url, method, body);
	}

	/** Sends the request and streams the response body to the sink. */
	public void execute(ConnectionSession config, TransferListener sink, String url, String method, byte[] body) throws ErrorChainException
	{
		run(config, sink, url, method, body);
	}

	private String run(ConnectionSession config, TransferListener sink, String url, String method, byte[] body) throws ErrorChainException
	{
		try
		{
			String account = setting(config, "ADLGen2Account");
			String key = setting(config, "AzureAccessKey");
			String sas = setting(config, "AzureSharedAccessSignature");
			if (StringUtil.isEmpty(key) && StringUtil.isEmpty(sas))
				throw ExceptionBuilder.configError("One of the following properties is required to authenticate with Azure Data Lake Storage Gen2: \r\n"
						+ "AzureAccessKey\r\n" + "AzureSharedAccessSignature");
			AzureRequestSigner s = new AzureRequestSigner(config.getConnection());
			s.setAccount(account);
			s.setKey(key);
			s.setSas(sas);
			s.setTimeout(StringUtil.toInt(config.getConnectionSetting("Timeout"), 60));
			s.setOption("MaxRetries", String.valueOf(RetryPolicy.getMaxRetries(config.getConnection())));
			sender = s;
			if (sink != null)
				sink.onRequest(method + " " + url);
			RequestExecution e = s.send(method, encode(url), null, body, sink);
			responseHeaders = e.getResponseHeaders();
			return e.getResponseText();
		}
		catch (SqlException e)
		{
			throw ExceptionFactory.wrap(e);
		}
	}

	static String setting(ConnectionSession config, String name) throws SqlException
	{
		return StringUtil.defaultIfEmpty(config.getProperty(name), config.getConnectionSetting(name));
	}

	/** The URL with its path (after the host, before the query) percent-encoded, '/' kept. */
	private static String encode(String url)
	{
		int scheme = url.indexOf("://");
		int start = url.indexOf('/', scheme < 0 ? 0 : scheme + 3);
		if (start < 0)
			return url;
		int query = url.indexOf('?', start);
		String path = query < 0 ? url.substring(start) : url.substring(start, query);
		return url.substring(0, start) + StringUtil.urlEncode(path, false) + (query < 0 ? "" : url.substring(query));
	}

	/** The response headers of the last request (lower-case names), or null before the first. */
	public Hashtable getResponseHeaders()
	{
		return responseHeaders;
	}

	/** Forgets the response of the last request. */
	public void flush()
	{
		responseHeaders = null;
	}

	/** Stops a running request and forgets the last response. */
	public void close()
	{
		AzureRequestSigner s = sender;
		if (s != null)
			s.cancel();
		flush();
	}
}
