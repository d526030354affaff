package ZenteVan;

/**
 * A value of a JSON-like tree (as read from an Avro schema): its kind, its text, and the node
 * that holds it. Objects (PropertyMap) and text nodes (Attribute2) give their own kind and text.
 */
class AttributeBase
{
	private final Element type;

	private final String value;

	/** A text value; subclasses supply the text. */
	public AttributeBase()
	{
		this(Element.CString, null);
	}

	public AttributeBase(Element type, String value)
	{
		this.type = type;
		this.value = value;
	}

	public Element getType()
	{
		return type;
	}

	public String getText()
	{
		return value;
	}

	/** The text of a scalar: a string, a number or true/false as written. */
	public String getValue()
	{
		return getText();
	}

	/** A short form of the value for messages. */
	public String describe()
	{
		String text = getText();
		return text == null ? "null" : text;
	}

	/** The node that holds this one; none unless a subclass keeps it. */
	public AttributeBase getParent()
	{
		return null;
	}
}
