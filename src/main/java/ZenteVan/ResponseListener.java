package ZenteVan;

/**
 * Receives the events of a streamed (gRPC over HTTP) response: status line and headers, body data
 * as it arrives, trailers (grpc-status, grpc-message) and the close of the stream.
 */
public interface ResponseListener
{
	void onReset(int httpVersion, String reason);

	void onHeaderPair(String name, int value, String reason);

	void onStatusLine(int statusCode, String statusText);

	void onArrayHeader(String name, boolean[] flags);

	void onRecord(String name, String key, String oid, String type, String desc, boolean flag);

	void onPayload(byte[] data, String dataType, String orgBufferId, String partName, boolean[] flags);

	void onMessageText(String text);

	void onCount(int count);

	void onFlag(int flag);

	void onFrame(String recordType, int knownLength, String remark);

	void onTrailer(String name, String value);

	void onClose(int errType, String reason);

	void onData(int httpVersion, byte[] buffer, int offset, int length);

	/**
	 * The HTTP callback of a request that hands its response to the listener: body data as
	 * onData, the headers as trailers (a gRPC response without body carries grpc-status in its
	 * headers), the status line, and the disconnect as onClose.
	 */
	static ParserCallback toCallback(final ResponseListener listener)
	{
		return new ParserCallback()
		{
			public void onConnected(int code, String description)
			{
			}

			public void onConnectionStatus(String event, int code, String description)
			{
			}

			public void onStartTransfer(int direction)
			{
			}

			public void onDisconnected(int code, String description)
			{
				listener.onClose(code, description);
			}

			public void onStatus(int code, String description)
			{
				listener.onStatusLine(code, description);
			}

			public void onHeader(String field, String value)
			{
				listener.onTrailer(field.toLowerCase(), value);
			}

			public void onRedirect(String location, boolean[] accept)
			{
			}

			public void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
			{
			}

			public void onSslStatus(String message)
			{
			}

			public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure)
			{
			}

			public void onEndTransfer(int direction)
			{
			}

			public void onLog(String message, int level, String logType)
			{
			}

			public void onTransfer(int direction, byte[] data, int offset, int length)
			{
				listener.onData(1, data, offset, length);
			}
		};
	}
}
