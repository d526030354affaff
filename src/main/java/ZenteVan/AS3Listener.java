package ZenteVan;

/**
 * Receives the events of an AS3 connection (As3Connection passes them on to its owner when the
 * owner is an AS3Listener; XmlSerializer passes them on to its own listener): messages, errors,
 * transfer events, progress, data, status, finish, chunks, warnings and headers.
 */
public interface AS3Listener
{
	void onMessage(String source, int code, String text);

	void onEvent(String name, String value, boolean flag, long size, String extra);

	void onProgress(int percent);

	void onError(int code, String message);

	void onData(String name, byte[] data);

	void onStatus(int code, String description);

	void onHeaders(byte[] data, String name, String type, String value, boolean[] handled);

	void onWarning(String message);

	void onFinish(int code);

	void onChunk(int index, long position, int length, byte[] data);
}
