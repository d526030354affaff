package ZenteVan;

/**
 * A growable piece of text (lengths count characters).
 */
class TextBuffer
{
	private final StringBuilder text = new StringBuilder();

	public String getText()
	{
		return text.toString();
	}

	public void setText(String value)
	{
		text.setLength(0);
		append(value);
	}

	public void append(String value)
	{
		if (value != null)
			text.append(value);
	}

	public int length()
	{
		return text.length();
	}

	@Override
	public String toString()
	{
		return getText();
	}
}
