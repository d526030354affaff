package ZenteVan;

/**
 * What an XmlParser reports to an EDI reader of XML (EdiXmlWriter): the start of a document,
 * each element entered and left, the text of an element when it ends, every piece of text,
 * parse errors (code and message) and a reset of the parser.
 */
interface EdiEventHandler
{
	void beginDocument();

	void enterState(String qName);

	void setValue(String value);

	void exitState(String qName);

	void onText(String text);

	void setCurrentValue(int index, String value);

	void resetState();
}
