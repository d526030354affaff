package ZenteVan;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One step of a template part: a formatter call name(params) applied to the value, or (without a
 * name) the value as read.
 */
public class FunctionEvaluator
{
	/** The script engine's formatters by name. */
	private static final Hashtable FORMATTERS = new Hashtable();

	static
	{
		FORMATTERS.put("abs", AbsFunction.class);
		FORMATTERS.put("avg", AverageAggregate.class);
		FORMATTERS.put("charcode", CharCodeFunction.class);
		FORMATTERS.put("convert", ConvertFunction.class);
		FORMATTERS.put("datediff", DateDiffFunction.class);
		FORMATTERS.put("filename", FileNameFunction.class);
		FORMATTERS.put("if", IfFunction.class);
		FORMATTERS.put("isalpha", IsAlphabeticFunction.class);
		FORMATTERS.put("pad", PadFunction.class);
		FORMATTERS.put("timestamp", TimestampFactory.class);
	}

	private final String name;
	private final Vector parameters;
	private final String spec;
	private final ElementDef element;

	/** A formatter call: name and parameters (TemplateString). */
	public FunctionEvaluator(String name, Vector parameters, String spec, ElementDef element)
	{
		this.name = name;
		this.parameters = parameters;
		this.spec = spec;
		this.element = element;
	}

	/** The value as read. */
	public FunctionEvaluator(ElementDef element, String spec)
	{
		this(null, new Vector(), spec, element);
	}

	public String evaluate(String value, ExecutionContext5 context) throws SqlException
	{
		if (name == null)
		{
			return value;
		}
		return call(name, value, context);
	}

	/**
	 * Calls a formatter with this evaluator's parameters.
	 * @param formatterName the formatter
	 * @param value the value it formats, or null when it is called with its parameters only
	 */
	public String call(String formatterName, String value, ExecutionContext5 context) throws SqlException
	{
		String[] params = new String[parameters.size()];
		for (int i = 0; i < params.length; i++)
		{
			String p = ((TemplateString) parameters.get(i)).evaluate(context);
			params[i] = p == null ? "" : p;
		}
		Object formatter = create(formatterName);
		if (formatter instanceof Formatter)
		{
			return ((Formatter) formatter).format(value == null ? "" : value, params);
		}
		String[] args = params;
		if (value != null)
		{
			args = new String[params.length + 1];
			args[0] = value;
			System.arraycopy(params, 0, args, 1, params.length);
		}
		return ((FormatterFunction) formatter).evaluate(args);
	}

	private Object create(String formatterName) throws SqlException
	{
		Class type = (Class) FORMATTERS.get(formatterName.trim().toLowerCase());
		if (type == null)
		{
			throw new FormatException("rsb:format", "Unknown formatter '" + formatterName + "'. Evaluating " + spec, element);
		}
		try
		{
			return type.getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new FormatException("rsb:format", "Could not create the formatter '" + formatterName + "': " + StringUtil.describe(e), element);
		}
	}
}
