package ZenteVan;

/**
 * The handler of a DohSession's events: errors, status text and response data, each with the
 * DNS-over-HTTPS server (host and port) it came from.
 */
public interface ResponseCallback
{
	void onError(int code, String message);

	void onText(String host, int port, String text);

	void onResponseData(String host, int port, byte[] data, String header, String value, String extra, boolean[] flags);
}
