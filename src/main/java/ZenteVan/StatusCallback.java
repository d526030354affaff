package ZenteVan;

/**
 * Told of what a component receives and of its status changes (SerialListener forwards them).
 */
public interface StatusCallback
{
	/** Data received for a resource, with the status it came with. */
	public void onData(int status, String resource, byte[] data);

	/** The component's status changed. */
	public void onStatus(int status);
}
