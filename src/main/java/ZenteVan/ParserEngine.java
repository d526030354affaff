package ZenteVan;

/**
 * Engine of a ForwardingListener or ParserAdapter: converts text to and from its XML form.
 * Mode 0 decodes the character and entity references of the text, mode 1 escapes the XML special
 * characters; the result is put between the prefix and the suffix. When strict, an unknown entity
 * reference is an error, otherwise it is kept as written.
 */
public class ParserEngine
{
	/** Set while the owner applies its defaults. */
	public boolean initializing = false;

	private final Object events;
	private final Object owner;
	private final ComponentSettings settings = new ComponentSettings();

	public ParserEngine(Object events, Object owner)
	{
		this.events = events;
		this.owner = owner;
	}

	public void setValidate(boolean value)
	{
		settings.set("Validate", value);
	}

	public void setStrict(boolean value)
	{
		settings.set("Strict", value);
	}

	public void setBuildTree(boolean value)
	{
		settings.set("BuildTree", value);
	}

	public void setMode(int value)
	{
		settings.set("Mode", value);
	}

	public void setPrefix(String value)
	{
		settings.set("Prefix", value);
	}

	public void setSuffix(String value)
	{
		settings.set("Suffix", value);
	}

	public String convert(String text)
	{
		if (text == null)
			return null;
		String result;
		if (settings.getInt("Mode", 0) == 1)
		{
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < text.length(); i++)
			{
				char c = text.charAt(i);
				switch (c)
				{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
				}
			}
			result = sb.toString();
		}
		else
			result = XmlParserBase.decodeText(text, settings.getBoolean("Strict"));
		return settings.get("Prefix") + result + settings.get("Suffix");
	}
}
