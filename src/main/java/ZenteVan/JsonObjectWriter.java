package ZenteVan;

/**
 * Writes one flat JSON object, parameter by parameter, as the JOSE components build their headers
 * and claim sets: a value flagged RAW is JSON already (an array, a number, an object) and is written
 * as it is; one flagged STRING is written as a JSON string.
 */
public class JsonObjectWriter
{
	/** The value is JSON text, written as it is. */
	public static final int RAW = 1;

	/** The value is text, written as a JSON string. */
	public static final int STRING = 2;

	private final Object exceptionSource;
	private final Object parent;
	private final StringBuilder text = new StringBuilder();
	private boolean first = true;

	/**
	 * @param exceptionSource the component errors are reported for
	 * @param parent          the component the writer works for
	 */
	public JsonObjectWriter(Object exceptionSource, Object parent)
	{
		this.exceptionSource = exceptionSource;
		this.parent = parent;
	}

	public void beginObject()
	{
		text.setLength(0);
		text.append('{');
		first = true;
	}

	/** Writes "name":value; a null value is left out. */
	public void writeParam(String name, String value, int flags)
	{
		if (value == null)
		{
			return;
		}
		if (!first)
		{
			text.append(',');
		}
		first = false;
		quote(name, text);
		text.append(':');
		if ((flags & RAW) != 0)
		{
			text.append(value);
		}
		else
		{
			quote(value, text);
		}
	}

	public void endObject()
	{
		text.append('}');
	}

	/** The object written so far. */
	public String getText()
	{
		return text.toString();
	}

	/** Appends a text as a JSON string. */
	public static void quote(String value, StringBuilder out)
	{
		out.append('"');
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '"':
					out.append("\\\"");
					break;
				case '\\':
					out.append("\\\\");
					break;
				case '\n':
					out.append("\\n");
					break;
				case '\r':
					out.append("\\r");
					break;
				case '\t':
					out.append("\\t");
					break;
				case '\b':
					out.append("\\b");
					break;
				case '\f':
					out.append("\\f");
					break;
				default:
					if (c < 0x20)
					{
						out.append(String.format("\\u%04x", (int) c));
					}
					else
					{
						out.append(c);
					}
			}
		}
		out.append('"');
	}
}
