package ZenteVan;

/**
 * Events of a ForwardingDataHandler's encoder, also the interface of its listener.
 */
public interface DataHandler
{
	void onField(String expr, String meta, boolean[] args);

	void onCount(int len, String s);

	void onBytes(String path, byte[] data);

	void onNamedValue(String name, String path, String contentType, String binding);

	void onBlob(String data, String name, String frame, byte[] options);

	void onRecord(byte[] data, String suites, String origin, String clientIP, boolean[] records);

	void onText(String text);
}
