package ZenteVan;

/**
 * The evaluation context of a query the driver runs itself: the connection's settings (what the
 * functions see, EvalContext), how text compares, and the converters that turn values into the
 * types of the columns and write them as text.
 */
public class Block extends DefaultEvalContext
{
	private final QuerySettings parameters;

	public Block(DateContext settings)
	{
		this(settings, null);
	}

	/** The context of a statement run with those parameters. */
	public Block(DateContext settings, QuerySettings parameters)
	{
		super(settings);
		this.parameters = parameters;
	}

	/** The parameter of the statement of that name (ignoring case and a leading @ or :), or null. */
	public Parameter getParameter(String name)
	{
		if (parameters == null || name == null)
			return null;
		String key = stripMarker(name);
		for (Parameter parameter : parameters)
		{
			if (parameter != null && parameter.getName() != null && stripMarker(parameter.getName()).equalsIgnoreCase(key))
				return parameter;
		}
		return null;
	}

	private static String stripMarker(String name)
	{
		return name.startsWith("@") || name.startsWith(":") ? name.substring(1) : name;
	}

	/** True when date-time values are read and written in GMT (ConvertDateTimeToGMT). */
	public boolean isConvertDateTimeToGmt()
	{
		DateContext settings = getSettings();
		return settings != null && settings.getBoolean("ConvertDateTimeToGMT", false);
	}

	/** True when text compares without regard to case (the default query engine mode). */
	public boolean isCaseInsensitive()
	{
		return !isCaseSensitive();
	}

	/** A converter of values to the JDBC types; strict: a value that does not convert fails. */
	public TypeHandler createConverter(boolean strict)
	{
		TypeHandler handler = TypeHandler.factory.create();
		handler.setStrict(strict);
		return handler;
	}

	/** The converter that writes values as text (format(value)). */
	public TypeHandler getFormatter(boolean strict)
	{
		return createConverter(strict);
	}
}
