package ZenteVan;

/**
 * Events of the SSH command client (SshConnection): connection, prompts, server key, output, log.
 */
public interface ClientListener
{
	void onConnect(int packId, String data);
	void onDisconnect(int serverType, String soft);
	void onError(int serverType, String soft);
	void onLog(int dataAvailable, String totalAvailable, String currentIn);
	void onLines(String[] data);
	void onPrompt(String alg, String challenge, String err, String[] options, boolean echo);
	void onServerKey(byte[] data, String fingerprint, String algorithm, String subject, String issuer, String status, boolean[] bLen);
	void onStatus(String data);
	void onOutput(byte[] data);
	void onErrorOutput(byte[] data);
}
