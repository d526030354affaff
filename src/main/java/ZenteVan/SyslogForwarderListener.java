package ZenteVan;

/**
 * What a SyslogForwarder's user implements to receive its events.
 */
public interface SyslogForwarderListener {

	void onStatus(int statusCode, String statusMsg);

	void onNamedStatus(String srcHost, int statusCode, String statusMsg);

	void onWarning(int errorCode, String errorMsg);

	void onReply(int reply);

	void onRequest(int event, String eventReply);

	void onFileEvent(String operation, String itemName);

	void onFileEventDetail(int eventType, String itemName, String detail);

	void onFlag(String itemName, boolean[] cancel);

	void onAccountChange(String filterName, String account, String domain, String itemName, String oldValue,
			boolean added);

	void onDataReceived(byte[] data, String filterName, String account, String domain, boolean[] cancel);

	void onNotice(String filterName);

	void onAbort(int level);

	void onReplyText(String srcHost, int errorCode, String extraInfo);

	void onDataChunk(int statusCode, long dataLen_low, int dataLen_high, byte[] data);
}
