package ZenteVan;

/**
 * Events of a TokenParser, forwarded by its TokenParserAdapter to the listener: events with their
 * text, data, and a record for each node read (type, name, depth, value, namespace, qualified
 * name, whether it is an element).
 */
public interface TokenHandler
{
	void onEvent(int eventType, String eventInfo);

	void onData(byte[] eventInfo);

	void onRecord(int nodeType, String name, int nameCategory, String nodeValue, String namespace,
		String visibleName, int enabled);
}
