package ZenteVan;

/**
 * Events of a ResponseEncoder, forwarded by its ProxyResponseHandler to the listener: an event
 * code with its text, and bytes written for a path.
 */
public interface ResponseHandler
{
	void onEvent(int key, String handler);

	void onBytes(String path, byte[] data);
}
