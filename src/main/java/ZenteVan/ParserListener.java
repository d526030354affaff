package ZenteVan;

/**
 * What a ForwardingListener's user implements to receive the events of its ParserEngine:
 * elements, special sections, prefix mappings, entities, instructions, comments, text,
 * declarations, attributes, errors and the end of the document.
 */
public interface ParserListener
{
	void startElement(String s1, String s2, int o, String s3);

	void endElement(String s1, String s2, int o, String s3);

	void specialSection(String s1, String s2, String s3);

	void endDocument();

	void error(int errorcode, String msg);

	void prefixMapping(String s1, String s2);

	void entity(String s1, String s2, String s3, String s4);

	void instruction(String s1, String s2, String s3);

	void comment(String s1, String s2, String s3);

	void text(String value);

	void declaration(String s1, String s2, String dsn, String s3);

	void attribute(int i1, String s1, int i2, String s2, String s3, String dsn, String s4, int i3);
}
