package ZenteVan;

/**
 * Events of a MailEngine, forwarded by its EngineAdapter to the listener: connection status,
 * status text, list and access entries, message info and parts, headers, prompts, transfers, the
 * server certificate (accepted by setting the flag), errors and the end.
 */
public interface MailEvents
{
	void onConnectionStatus(String text, int type, String progress);

	void onEnd(int type);

	void onHeader(String options, String action);

	void onPrompt(String header, boolean[] flags);

	void onListEntry(String newName, String braceLevel, String positivity);

	void onAccessEntry(String value, String functionName, String loopCounter);

	void onMessageInfo(String name, String mediaType, String context_param_name, String bindings,
		String message, long type);

	void onMessagePart(String source, long openChar, String lastChar, String nextChar,
		String prevChar, String wordPosition, String stackPosition, String line, String position);

	void onError(int errorCode, String errorMessage);

	void onServerCertificate(byte[] out_data, String embedding_model, String entry,
		String actual_param, boolean[] wst);

	void onStatusText(String string);

	void onStart(int len);

	void onTransfer(int result, long options_ptr, int socketReadTimeout, String line);
}
