package ZenteVan;

/**
 * Events of a ProtocolEngine, forwarded by its ProtocolAdapter to the listener: errors, records
 * (source, timestamp, category and values) and notices.
 */
public interface ProtocolEvents
{
	void onError(int type, String text);

	void onRecord(String source, String timestamp, String category, String[] values);

	void onNotice(String text);
}
