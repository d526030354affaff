package ZenteVan;

/**
 * Hands the connection properties of a storage session to a client that takes its transport
 * settings as "Name=Value" options (AzureClient): the proxy and firewall, the retries of a
 * failed request, the timeout, and the TLS certificates.
 */
final class ConnectionInitializer
{
	private static final String[] PROXY = { "ProxyAutoDetect", "ProxyServer", "ProxyPort", "ProxyAuthScheme", "ProxyUser",
			"ProxyPassword", "ProxySSLType", "ProxyExceptions", "FirewallType", "FirewallServer", "FirewallPort",
			"FirewallUser", "FirewallPassword" };
	private static final String[] SSL = { "SSLServerCert", "SSLClientCert", "SSLClientCertType", "SSLClientCertPassword",
			"SSLClientCertSubject" };

	/** A client that takes options as "Name=Value". */
	interface Options
	{
		String config(String setting);
	}

	interface ProxyOptions extends Options
	{
	}

	interface RetryOptions extends Options
	{
	}

	interface TimeoutOptions extends Options
	{
	}

	interface SslOptions extends Options
	{
	}

	private ConnectionInitializer()
	{
	}

	private static void copy(Options client, ConnectionSession session, String[] names)
	{
		for (String name : names)
		{
			String value = session.getConnectionSetting(name);
			if (!StringUtil.isEmpty(value))
				client.config(name + "=" + value);
		}
	}

	static void initializeProxy(ProxyOptions client, ConnectionSession session)
	{
		copy(client, session, PROXY);
	}

	/** MaxRetries and RetryDelay (ms) of a retryable failure, from the connection's retry policy. */
	static void initializeRetry(RetryOptions client, ConnectionSession session)
	{
		client.config("MaxRetries=" + RetryPolicy.getMaxRetries(session.getConnection()));
		client.config("RetryDelay=" + RetryPolicy.getRetryDelay(session.getConnection()));
	}

	static void initializeTimeout(TimeoutOptions client, ConnectionSession session)
	{
		copy(client, session, new String[] { "Timeout" });
	}

	static void initializeSsl(SslOptions client, ConnectionSession session)
	{
		copy(client, session, SSL);
	}
}
