package ZenteVan;

/**
 * What an XmlParser reports to the object it parses for: elements with their attributes and
 * namespace declarations, text (entity references apart when text is not coalesced), CDATA,
 * processing instructions, comments, the XML and DOCTYPE declarations, and errors.
 */
interface ParseListener
{
	void onStartElement(String uri, String localName, String qName, boolean hasAttributes);

	void onEndElement(String uri, String localName, String qName, boolean hasAttributes);

	/** The values of all the attributes of the element starting, in order. */
	void onAttributes(String name, String[] values);

	void onAttribute(String name, String value);

	void onNamespace(String prefix, String uri);

	void onText(String text);

	void onEntity(String text);

	void onCdata(String text);

	void onProcessingInstruction(String text);

	void onComment(String text);

	void onDeclaration(String text);

	void onError(int code, String message);
}
