package ZenteVan;

/** Receives the status events a SessionWrapper forwards from its connection. */
public interface StatusListener {
	void onError(int errorCode, String message);

	void onCommandResult(String command, int resultCode, String resultString);

	void onStateChange(int state, String message);

	void onProgress(int percent);

	void onStatus(int event, String message);

	void onRedirect(String from, String to);

	void onNotice(int code, String notice, String message);

	void onConfirm(String data, boolean[] accept);

	void onMessageInfo(String subject, String parameters, String sender, String reciever, String messageId, boolean sign);

	void onReport(byte[] report, String topic, String sender, String receiver, boolean[] cancel);

	void onConnected(String host);

	void onTransferProgress(int percent);

	void onTransfer(String from, int size, String to);

	void onData(int type, long sequence, int length, byte[] data);
}
