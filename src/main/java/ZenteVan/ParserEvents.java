package ZenteVan;

/**
 * Events of a ParserEngine, forwarded by its ForwardingListener to the listener.
 */
public interface ParserEvents
{
	void onEndElement(String s1, String s2, int o, String s3);

	void onSpecialSection(String s1, String s2, String s3);

	void onEndDocument();

	void onStartElement(String s1, String s2, int o, String s3);

	void onError(int errorcode, String msg);

	void onPrefixMapping(String s1, String s2);

	void onEntity(String s1, String s2, String s3, String s4);

	void onInstruction(String s1, String s2, String s3);

	void onComment(String s1, String s2, String s3);

	void onText(String value);

	void onDeclaration(String s1, String s2, String dsn, String s3);

	void onAttribute(int i1, String s1, int i2, String s2, String s3, String dsn, String s4, int i3);
}
