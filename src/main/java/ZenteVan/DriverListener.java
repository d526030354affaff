package ZenteVan;

/**
 * Events of the protocol driver (ConnectionEngine): connection, host key, log and the like.
 */
public interface DriverListener
{
	void onEvent(String source, int id, String message);
	void onStatus(int status);
	void onMessage(int id, String message);
	void onError(int id, String message);
	void onKey(byte[] key, String fingerprint, String dn, String dateString, boolean[] validCa);
	void onText(String token);
	void onCode(int code);
	void onData(int availableHint, long outstandingBytes, int length, byte[] data);
}
