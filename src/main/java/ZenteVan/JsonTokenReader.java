package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a JSON text (setInput, parse) and stands at the value of a path (moveTo "$.a.b[0]"), telling
 * the kind of token there (getTokenType: 1 the start of an object or array, 2 a string, 3 a number,
 * 4 true or false, 5 null, 0 no value), its JSON text (getText, a string with its quotes), how deep
 * it is (getDepth) and the names of the steps to it (getNameAt); matchesPath says whether a path
 * is the one it stands at. A lenient reader takes a text that is not JSON as an empty document, a
 * strict one throws. The JSON is read by JsonDocument.
 */
public class JsonTokenReader
{
	private final JsonDocument document = new JsonDocument();
	private boolean lenient;
	private String input = "";
	private boolean parsed;
	private final List<String> names = new ArrayList<String>();
	private String text;

	public void setLenient(final boolean lenient)
	{
		this.lenient = lenient;
	}

	public void setInput(final String input)
	{
		this.input = input == null ? "" : input;
		this.parsed = false;
		this.names.clear();
		this.text = null;
	}

	/** Reads the input; the reader then stands at the document's root. */
	public void parse()
	{
		document.setStrict(!lenient);
		try
		{
			document.parse(input);
		}
		catch (SqlException e)
		{
			throw new DriverException(e, e.getMessage());
		}
		parsed = true;
		moveTo("$");
	}

	/** Stands at the value of a path; a path without a value leaves the reader at no value. */
	public void moveTo(final String path)
	{
		names.clear();
		text = null;
		String target = JsonPathParser.normalize(StringUtil.isNullOrEmpty(path) ? "$" : path);
		if (!parsed || !document.hasPath(target))
		{
			return;
		}
		try
		{
			document.select(target);
		}
		catch (SqlException e)
		{
			return;
		}
		text = document.getValue();
		for (String name : ResponseMapper.relative(target).split("/"))
		{
			if (name.length() > 0)
			{
				names.add(name);
			}
		}
	}

	public int getTokenType()
	{
		if (text == null || text.length() == 0)
		{
			return 0;
		}
		char c = text.charAt(0);
		if (c == '{' || c == '[')
		{
			return 1;
		}
		if (c == '"')
		{
			return 2;
		}
		if (text.equals("true") || text.equals("false"))
		{
			return 4;
		}
		return text.equals("null") ? 5 : 3;
	}

	/** The JSON text of the value the reader stands at; null at no value. */
	public String getText()
	{
		return text;
	}

	/** The number of steps from the root to the value the reader stands at. */
	public int getDepth()
	{
		return names.size();
	}

	/** The name (with its array index, if any) of a step to the value the reader stands at. */
	public String getNameAt(final int n)
	{
		return names.get(n);
	}

	/** True when the reader stands at the value of the path. */
	public boolean matchesPath(final String path)
	{
		if (text == null || StringUtil.isNullOrEmpty(path) || !(path.startsWith("$") || path.startsWith("/")))
		{
			return false;
		}
		List<String> steps = new ArrayList<String>();
		for (String name : ResponseMapper.relative(JsonPathParser.normalize(path)).split("/"))
		{
			if (name.length() > 0)
			{
				steps.add(name);
			}
		}
		return steps.equals(names);
	}
}
