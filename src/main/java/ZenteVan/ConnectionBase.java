package ZenteVan;

import java.util.HashMap;

/**
 * A storage provider: the kind of location a URL prefix (ftp://, http://, os://, ...) names.
 * It parses the location URL into parameters, adds the provider's settings to a session's
 * configuration, and opens the file-system connection for a ConnectionSession.
 */
abstract class ConnectionBase
{
	private final String name;
	private final String prefix;
	// the four flags as the providers pass them: case-insensitive paths, read-only access,
	// a regional service, a hierarchical (directory) namespace
	private final boolean caseInsensitive;
	private final boolean readOnly;
	private final boolean regional;
	private final boolean hierarchical;

	protected ConnectionBase(String name, String prefix, boolean caseInsensitive, boolean readOnly,
			boolean regional, boolean hierarchical)
	{
		this.name = name;
		this.prefix = prefix;
		this.caseInsensitive = caseInsensitive;
		this.readOnly = readOnly;
		this.regional = regional;
		this.hierarchical = hierarchical;
	}

	public String getName()
	{
		return name;
	}

	/** The URL prefix of the provider's locations, such as "ftp://". */
	public String getPrefix()
	{
		return prefix;
	}

	public boolean isCaseInsensitive()
	{
		return caseInsensitive;
	}

	/** True when the location URL starts with the provider's prefix (case ignored). */
	public boolean accepts(String url)
	{
		return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/** The parameters of a location URL (host, port, path, ...). */
	public abstract HashMap<String, String> parseUrl(String url) throws SqlException;

	/** Adds the provider's settings from the source to the session's configuration; nothing by default. */
	public void configure(TableMetadataSource source, ExecutionContext4 context, InsertedRow config) throws SqlException
	{
	}

	/** Opens the file-system connection for the session. */
	protected abstract FileSystemConnection createConnection(ConnectionSession session, TransferListener options) throws SqlException;
}
