package ZenteVan;

/** Events of the HTTP connection behind SessionWrapper: errors, command results, state changes, progress, status, redirects, notices, confirmations, message info, reports, connection, transfers and data. */
public interface ConnectionEvents {
	void fireError(int errorCode, String message);

	void fireCommandResult(String command, int resultCode, String resultString);

	void fireStateChange(int state, String message);

	void fireProgress(int percent);

	void fireStatus(int event, String message);

	void fireRedirect(String from, String to);

	void fireNotice(int code, String notice, String message);

	void fireConfirm(String data, boolean[] accept);

	void fireMessageInfo(String subject, String parameters, String sender, String reciever, String messageId, boolean sign);

	void fireReport(byte[] report, String topic, String sender, String receiver, boolean[] cancel);

	void fireConnected(String host);

	void fireTransferProgress(int percent);

	void fireTransfer(String from, int size, String to);

	void fireData(int type, long sequence, int length, byte[] data);
}
