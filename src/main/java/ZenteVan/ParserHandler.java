package ZenteVan;

/**
 * XML parser events a CallbackForwarder2 forwards to its listener: elements, attributes and their
 * values, text, references, processing instructions, declarations, the doctype, diagnostics,
 * errors and the end of the document.
 */
public interface ParserHandler
{
	void startElement(String namespacePrefix, String namespaceURI, int n, String localName);

	void endElement(String ns, String lname, String qname);

	void documentEnd();

	void attribute(String ns, String lname, int type, String qname);

	void error(int errorType, String message);

	void reference(String ns, String lname);

	void processingInstruction(String piTarget, String piData, String documentSource, String baseURI);

	void declaration(String s1, String s2, String s3);

	void attributeValue(String ns, String lname, String value);

	void characters(String data);

	void doctype(String encoding, String type, String path, String publicID);

	void diagnostic(int severity, String msg, int line_number, String stylesheet_idd,
		String namespace_uri, String local_name, String tag_name, int bytecode_offset);
}
