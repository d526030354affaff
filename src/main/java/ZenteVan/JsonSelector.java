package ZenteVan;

/**
 * Reads values out of a JSON document by path: the source is parsed by evaluate(), then select()
 * picks a value by its path ("/json/a/b", "[n]" for an array item, as ResponseMapper writes them)
 * and getValue() gives its text (a string's unescaped text, a number's literal, an object or array
 * as JSON). Errors are thrown as RuntimeWrapper.
 */
public class JsonSelector
{
	private boolean enabled = true;
	private String options = "";
	private String source = "";
	private Object document;
	private Object selected;

	/** Turns evaluation on or off; evaluate() reads nothing while off. */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/** Parser options, e.g. StringProcessingOptions=3 (strings are always unescaped here). */
	public void setOptions(String options)
	{
		this.options = options == null ? "" : options;
	}

	public void setSource(String source)
	{
		this.source = source == null ? "" : source;
		document = null;
		selected = null;
	}

	/** Parses the source. */
	public void evaluate()
	{
		if (!enabled)
		{
			return;
		}
		try
		{
			document = JsonValueReader.parse(source);
			selected = document;
		}
		catch (SqlException e)
		{
			throw new RuntimeWrapper(e);
		}
	}

	/** True when the path has a value. */
	public boolean exists(String path)
	{
		return document != null && find(path) != null;
	}

	/** Selects the value of a path; a path with no value is an error. */
	public void select(String path)
	{
		if (document == null)
		{
			throw new RuntimeWrapper(new SqlException("JsonSelector", "No JSON document has been evaluated."));
		}
		Object value = find(path);
		if (value == null)
		{
			throw new RuntimeWrapper(new SqlException("JsonSelector", "The JSON document has no value at " + path + "."));
		}
		selected = value;
	}

	/** The text of the value selected. */
	public String getValue()
	{
		return selected instanceof String ? (String) selected : ResponseMapper.toJson(selected);
	}

	private Object find(String path)
	{
		return JsonValueReader.select(document, ResponseMapper.relative(path));
	}
}
