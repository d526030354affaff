package ZenteVan;

/**
 * Events of a certificate store engine: an entry listed (its encoded certificate, subject, alias,
 * issuer, number and 1 if it holds a private key), an entry flag, and a coded message.
 */
public interface StoreEventSink
{
	void onEntry(byte[] data, String keyName, String index, String configSource, int currentChar, int blockType);

	void onEntryFlag(byte[] data, String configSource, String text, String categories, boolean shouldVacuum);

	void onCode(int state, String configSource, String text);
}
