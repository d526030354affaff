package ZenteVan;

/**
 * A component linked to an XmlWriter: as an input source it hands over XML text, as an output
 * target it takes what the writer writes. exchange moves one piece: direction 1 asks for input
 * (done[0] is set when the input ends), 2 passes output (done[0] set for the last piece).
 */
interface XmlPipe
{
	boolean isInputSource();

	boolean isInputDone();

	void setInputDone(boolean done);

	String getInputText();

	void setInputText(String text);

	boolean isOutputTarget();

	boolean isOutputOpen();

	void setOutputOpen(boolean open);

	void setOutputText(String text);

	void exchange(int id, int direction, boolean[] done);
}
