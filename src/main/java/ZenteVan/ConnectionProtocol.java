/*
 * Shared singleton handler for ftp and ftps connection strings. parseUrl fills a property map with
 * secure, host, an optional port and settings from the decoded path, then applies defaults.
 * createConnection returns a stack of wrappers, and configure does nothing.
 */
package ZenteVan;

import java.util.HashMap;

class ConnectionProtocol extends ConnectionBase
{
	public static final ConnectionProtocol INSTANCE = new ConnectionProtocol();

	private ConnectionProtocol()
	{
		super("ftp", "ftp://", false, false, false, true);
	}

	@Override
	public HashMap<String, String> parseUrl(String str) throws SqlException
	{
		HashMap<String, String> props = new HashMap<String, String>();

		try
		{
			String uri = ConnectionStrings.normalize(str);
			UriParts up = new UriParts(uri);

			// The prefix test runs on the lowercased scheme, so ftp gives false while FTPS or ftps
			// gives true.
			props.put("secure", up.getScheme().toLowerCase().startsWith("ftps") ? "true" : "false");
			props.put("host", up.getHost());
			// A port of -1 is treated as absent, so no port key is stored.
			if (up.getPort() != -1)
			{
				props.put("port", up.getPort() + "");
			}
			ConnectionStrings.parseProperties(StringUtil.decode(up.getPath()), props);
			// the URL path is relative to the login directory (RFC 1738): "/%2Fdir" names the absolute /dir
			props.put("cdata_internal_absolute_path", props.get("path").startsWith("/") ? props.get("path").substring(1) : props.get("path"));

			ConnectionStrings.setDefaults(props, "");

			return props;
		}
		catch (Exception e)
		{
			// Every failure above, of any exception type, is reported as this one message quoting
			// the raw input.
			throw ExceptionBuilder.error("The '{0}' connection string is invalid. Possible formats are: "
					+ "ftp://server:port/path or ftps://server:port/path", str);
		}
	}

	@Override
	public void configure(final TableMetadataSource props, ExecutionContext4 context, InsertedRow configuration)
			throws SqlException
	{
		return;
	}

	@Override
	protected FileSystemConnection createConnection(ConnectionSession info, TransferListener options) throws SqlException
	{
		// Each step wraps the previous connection, so PacketConnection is innermost and
		// FileSystemWrapper is the outer object returned.
		FileSystemConnection protocol = new PacketConnection(info, options);
		protocol = new TunnelConnection(protocol, info);
		protocol = new ForwardingHandler(protocol, options, info);
		protocol = new FileSystemWrapper(protocol);
		return protocol;
	}
}
