package ZenteVan;

/**
 * Base of the XML transform component (TransformConfig): it keeps its owner and configuration
 * object, the settings attached to it (attachSettings), the output written so far, the document
 * given, the TransformOptions text and the queue the transform result goes to; it answers the
 * StrictMode and IgnoreErrors config settings through the attached settings and refuses any other
 * name (getProperty), and gives the text helpers the transform uses.
 */
abstract class BaseSettings
{
	protected Object owner;
	protected Object config;
	protected TransformSettings settings;
	protected ByteQueue transformOptions = new ByteQueue();
	protected ByteQueue outputQueue = new ByteQueue();
	private final StringBuilder output = new StringBuilder();
	private String document = "";

	protected BaseSettings(final Object owner, final Object config)
	{
		this.owner = owner;
		this.config = config;
	}

	/** Starts over: no output, no document, no transform options or result. */
	public void reset()
	{
		output.setLength(0);
		document = "";
		transformOptions.clear();
		outputQueue.clear();
	}

	/** The settings the component reads (the component itself, as a rule). */
	protected void attachSettings(final TransformSettings settings)
	{
		this.settings = settings;
	}

	protected void appendOutput(final String text)
	{
		if (text != null)
		{
			output.append(text);
		}
	}

	protected String getOutput()
	{
		return output.toString();
	}

	protected void setDocument(final String value)
	{
		document = (value == null) ? "" : value;
	}

	protected int textLength(final String text)
	{
		return (text == null) ? 0 : text.length();
	}

	protected int indexOf(final String text, final String part, final int from)
	{
		return (text == null || part == null) ? -1 : text.indexOf(part, from);
	}

	/** Splits a text at each separator into the list, each part trimmed; an empty text gives no part. */
	protected void split(final String text, final String separator, final TransformList values)
	{
		values.clear();
		if (text == null || text.trim().length() == 0)
		{
			return;
		}
		int start = 0;
		int at;
		while ((at = text.indexOf(separator, start)) >= 0)
		{
			values.add(text.substring(start, at).trim());
			start = at + separator.length();
		}
		values.add(text.substring(start).trim());
	}

	/** Writes the transform type's canonical name (XSLT for XSL or XSLT, in any case) to the queue. */
	protected void normalizeType(final String type, final ByteQueue out)
	{
		String name = (type == null) ? "" : type.trim().toUpperCase();
		out.setText(name.equals("XSL") ? "XSLT" : name);
	}

	/**
	 * Reads (a bare name) or sets (Name=Value) a config setting the base knows: StrictMode and
	 * IgnoreErrors, through the attached settings; any other name is unknown.
	 */
	protected String getProperty(final Attribute attr) throws DriverException
	{
		if (settings != null && attr.nameIs("StrictMode"))
		{
			if (attr.isBare())
			{
				return "" + settings.isStrictMode();
			}
			settings.setStrictMode(attr.getBoolean());
			return "";
		}
		if (settings != null && attr.nameIs("IgnoreErrors"))
		{
			if (attr.isBare())
			{
				return "" + settings.isIgnoreErrors();
			}
			settings.setIgnoreErrors(attr.getBoolean());
			return "";
		}
		throw new DriverException(202, "Unknown config property name \"" + attr.getName() + "\".");
	}
}
