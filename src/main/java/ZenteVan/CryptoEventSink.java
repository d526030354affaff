package ZenteVan;

/** Events of the crypto component (CryptoComponent), forwarded by CryptoWrapper to its listener. */
public interface CryptoEventSink
{
	void onFieldValue(String field, int segmentEposition, String value);

	void onProgress(int percentDone);

	void onMessage(int messageType, String message);

	void onNote(String note);

	void onStatus(int statusCode, String description);

	void onSignature(byte[] certificate, String signerInfo, String signingTime, String signatureAlgorithm, boolean[] encrypted);

	void onText(String payloadData);

	void onCount(int count);

	void onRecord(int tradeDocumentType, long totalLineBytes, int restParamsDeprecated, byte[] resultData);
}
