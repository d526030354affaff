package ZenteVan;

/**
 * Events of a GisbComponent, forwarded by its GisbSender to the listener: info, warnings and debug
 * lines, headers, data, signatures, text and records received.
 */
public interface GisbListener
{
	void onInfo(int statusCode, String description);

	void onWarning(int warningCode, String message);

	void onDebug(int level, String message);

	void onHeader(String field, String value);

	void onData(String mimeType, byte[] payloadData);

	void onSignature(byte[] payloadData, String protocol, String mimeType, String algorithm, boolean[] signed);

	void onText(String payloadData);

	void onRecord(int tradeDocumentType, long totalLineBytes, int restParamsDeprecated, byte[] resultData);
}
