package ZenteVan;

/**
 * A Google Cloud Storage operation run for a connection: source holds the connection's
 * properties (endpoint, proxy, timeout ...).
 */
public abstract class StorageOperation
{
	protected final ConnectionSettings2 source;

	protected StorageOperation(ConnectionSettings2 source)
	{
		this.source = source;
	}

	public abstract void run() throws Exception;
}
