package ZenteVan;

/**
 * An error raised by a script element (rsb:/api:/arc: keyword): its code, message and the element
 * it was raised at.
 */
public class ElementException extends SqlException
{
	private final ElementDef element;

	public ElementException(String code, String message, ElementDef element)
	{
		super(code, message);
		this.element = element;
	}

	/** The element the error was raised at, or null. */
	public ElementDef getElement()
	{
		return element;
	}

	/** The script line of the element, or 0 when not known. */
	public int getLine()
	{
		return element == null ? 0 : element.line;
	}
}
