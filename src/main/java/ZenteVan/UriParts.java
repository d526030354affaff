package ZenteVan;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The parts of a location URL (scheme, host, port, path), the path left encoded as it was
 * written; the port is -1 when the URL gives none.
 */
class UriParts
{
	private final String scheme;
	private final String host;
	private final int port;
	private final String path;

	public UriParts(String uri) throws URISyntaxException
	{
		URI u = new URI(uri);
		this.scheme = u.getScheme() == null ? "" : u.getScheme();
		this.host = u.getHost() == null ? (u.getRawAuthority() == null ? "" : u.getRawAuthority()) : u.getHost();
		this.port = u.getPort();
		this.path = u.getRawPath() == null ? "" : u.getRawPath();
	}

	public String getScheme()
	{
		return scheme;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public String getPath()
	{
		return path;
	}
}
