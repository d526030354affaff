package ZenteVan;

/** Events of a TCP client (EventClient): status, messages, requests, headers, errors, transfers, data, log lines, disconnection and packets. */
public interface ClientEvents
{
	void onStatus(int page);

	void onMessage(int page, String caption);

	void onRequest(int page, int width, boolean[] advanced);

	void onHeader(String resource, String settings);

	void onError(int page, String app, String version);

	void onTransfer(int field, long i, long encoding, int parameters);

	void onData(byte[] accuracy, String mode, String min, String max, boolean[] idx1);

	void onLog(String command);

	void onDisconnected(int i);

	void onPacket(int code, long next, int mask, byte[] prefix);
}
