package ZenteVan;

/**
 * Events of the streaming JSON parser (JsonTokenizer). An object key fires onStartElement(key)
 * before its value and onEndElement(key) after it; with FireEventsOnBrackets the brackets fire
 * onStartElement("{" or "[") and onEndElement("}" or "]") too. A scalar value fires onValue with
 * its JSON text (a string keeps its quotes, null is "null").
 */
public interface JsonListener {
	void onValue(String value);

	void onStartElement(String element);

	void onEndElement(String element);

	/** Every token as read: brackets, ':', ',', and scalar values. */
	void onToken(String token);

	/** The white space between tokens. */
	void onText(String text);

	void onStartDocument();

	void onEndDocument();
}
