package ZenteVan;

/**
 * Events of the JSON document parser (JsonDocument.setListener): the document, each element
 * (object key) with its text, each array, and parse errors.
 */
public interface JsonDocumentListener {
	void startDocument();

	void endDocument();

	void startElement(String name);

	void endElement(String name);

	void startArray(String name);

	void endArray(String name);

	/** Text of the current element. */
	void characters(String text);

	void error(int code, String message);
}
