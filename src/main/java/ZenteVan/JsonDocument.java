package ZenteVan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A JSON document: parse() reads one (firing the events of a JsonDocumentListener when one is set),
 * select() picks a value by its path ("/json/a/b", "[n]" for an array item, as ResponseMapper writes
 * them), getValue() gives its text and getCount() the number of its items; put() writes a value at a
 * path, making the objects above it, and toString() gives the document as JSON text.
 * Options (setConfig "Name=Value"): StringProcessingOptions, for the text of a string value: 0 (the
 * default) its JSON text with the quotes, 1 without the quotes, 2 unescaped (with the quotes),
 * 3 unescaped without the quotes.
 * A strict document (the default) throws the parse errors; otherwise they go to the listener's error
 * event and the document is left empty.
 */
public class JsonDocument
{
	private final Map<String, String> config = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private boolean strict = true;
	private JsonDocumentListener listener;
	private Object document;
	private Object selected;

	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	/** Sets an option given as "Name=Value". */
	public void setConfig(String setting)
	{
		int eq = setting == null ? -1 : setting.indexOf('=');
		if (eq > 0)
		{
			config.put(setting.substring(0, eq).trim(), setting.substring(eq + 1).trim());
		}
	}

	public void setListener(JsonDocumentListener listener)
	{
		this.listener = listener;
	}

	/** Forgets the document and the selection. */
	public void reset()
	{
		document = null;
		selected = null;
	}

	/** Reads a document, firing the listener's events for it. */
	public void parse(String text) throws SqlException
	{
		reset();
		try
		{
			Reader reader = new Reader(text == null ? "" : text);
			reader.skipSpace();
			Object value = reader.readValue();
			reader.skipSpace();
			if (reader.pos < reader.text.length())
			{
				throw reader.error("unexpected text after the document");
			}
			document = value;
		}
		catch (SqlException e)
		{
			if (strict)
			{
				throw e;
			}
			if (listener != null)
			{
				listener.error(0, e.getMessage());
			}
			return;
		}
		selected = document;
		if (listener != null)
		{
			listener.startDocument();
			fire("json", document);
			listener.endDocument();
		}
	}

	private void fire(String name, Object value)
	{
		if (value instanceof Map)
		{
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
			{
				element(String.valueOf(e.getKey()), e.getValue());
			}
		}
		else if (value instanceof List)
		{
			listener.startArray(name);
			for (Object item : (List<?>) value)
			{
				element(name, item);
			}
			listener.endArray(name);
		}
		else
		{
			listener.characters(text(value));
		}
	}

	private void element(String name, Object value)
	{
		listener.startElement(name);
		fire(name, value);
		listener.endElement(name);
	}

	/** True when the path has a value. */
	public boolean hasPath(String path)
	{
		return document != null && find(path) != null;
	}

	/** Selects the value of a path; a path with no value is an error. */
	public void select(String path) throws SqlException
	{
		if (document == null)
		{
			throw new SqlException("JsonDocument", "No JSON document has been parsed.");
		}
		Object value = find(path);
		if (value == null)
		{
			throw new SqlException("JsonDocument", "The JSON document has no value at " + path + ".");
		}
		selected = value;
	}

	/** The text of the value selected (see StringProcessingOptions); an object or array as JSON. */
	public String getValue()
	{
		return text(selected);
	}

	/** The number of items (or members) of the value selected; 0 for a single value. */
	public int getCount()
	{
		if (selected instanceof List)
		{
			return ((List<?>) selected).size();
		}
		return selected instanceof Map ? ((Map<?, ?>) selected).size() : 0;
	}

	/**
	 * Writes a value (a JSON string, or null) at a path of object members ("/json/a/b"), making the
	 * objects above it.
	 */
	@SuppressWarnings("unchecked")
	public void put(String path, String value, JsonSetMode mode) throws SqlException
	{
		if (!(document instanceof Map))
		{
			document = new LinkedHashMap<String, Object>();
			selected = document;
		}
		Map<String, Object> node = (Map<String, Object>) document;
		String[] names = ResponseMapper.relative(path).split("/");
		for (int i = 0; i < names.length - 1; i++)
		{
			Object child = node.get(names[i]);
			if (!(child instanceof Map))
			{
				child = new LinkedHashMap<String, Object>();
				node.put(names[i], child);
			}
			node = (Map<String, Object>) child;
		}
		if (mode == JsonSetMode.SET)
		{
			node.put(names[names.length - 1], new Scalar(value == null ? "null" : ResponseMapper.toJson(value)));
		}
	}

	/** The document as JSON text. */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		write(document, sb);
		return sb.toString();
	}

	private static void write(Object value, StringBuilder sb)
	{
		if (value instanceof Map)
		{
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
			{
				sb.append(sep).append(ResponseMapper.toJson(String.valueOf(e.getKey()))).append(':');
				write(e.getValue(), sb);
				sep = ",";
			}
			sb.append('}');
		}
		else if (value instanceof List)
		{
			sb.append('[');
			String sep = "";
			for (Object item : (List<?>) value)
			{
				sb.append(sep);
				write(item, sb);
				sep = ",";
			}
			sb.append(']');
		}
		else
		{
			sb.append(value == null ? "null" : ((Scalar) value).json);
		}
	}

	private Object find(String path)
	{
		return JsonValueReader.select(document, ResponseMapper.relative(path));
	}

	/** A scalar's text by StringProcessingOptions; an object or array as JSON. */
	private String text(Object value)
	{
		if (!(value instanceof Scalar))
		{
			StringBuilder sb = new StringBuilder();
			write(value, sb);
			return sb.toString();
		}
		String json = ((Scalar) value).json;
		if (!json.startsWith("\""))
		{
			return json;
		}
		int options = StringUtil.toInt(config.get("StringProcessingOptions"), 0);
		if ((options & 2) != 0)
		{
			return StringUtil.unescape(json, (options & 1) != 0);
		}
		return (options & 1) != 0 ? json.substring(1, json.length() - 1) : json;
	}

	/** A string, number, true, false or null as its JSON text. */
	private static class Scalar
	{
		final String json;

		Scalar(String json)
		{
			this.json = json;
		}
	}

	/** Reads the values of a JSON text (RFC 8259), keeping the scalars' text. */
	private static class Reader
	{
		final String text;
		int pos;

		Reader(String text)
		{
			this.text = text;
		}

		Object readValue() throws SqlException
		{
			if (pos >= text.length())
			{
				throw error("unexpected end");
			}
			char c = text.charAt(pos);
			if (c == '{')
			{
				pos++;
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				skipSpace();
				if (pos < text.length() && text.charAt(pos) == '}')
				{
					pos++;
					return map;
				}
				while (true)
				{
					skipSpace();
					if (pos >= text.length() || text.charAt(pos) != '"')
					{
						throw error("expected a member name");
					}
					String name = StringUtil.unescape(readString(), true);
					skipSpace();
					expect(':');
					skipSpace();
					map.put(name, readValue());
					skipSpace();
					if (pos < text.length() && text.charAt(pos) == ',')
					{
						pos++;
						continue;
					}
					expect('}');
					return map;
				}
			}
			if (c == '[')
			{
				pos++;
				List<Object> list = new ArrayList<Object>();
				skipSpace();
				if (pos < text.length() && text.charAt(pos) == ']')
				{
					pos++;
					return list;
				}
				while (true)
				{
					skipSpace();
					list.add(readValue());
					skipSpace();
					if (pos < text.length() && text.charAt(pos) == ',')
					{
						pos++;
						continue;
					}
					expect(']');
					return list;
				}
			}
			if (c == '"')
			{
				return new Scalar(readString());
			}
			int start = pos;
			while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0)
			{
				pos++;
			}
			String literal = text.substring(start, pos);
			if (literal.equals("null") || literal.equals("true") || literal.equals("false")
					|| literal.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][-+]?[0-9]+)?"))
			{
				return new Scalar(literal);
			}
			pos = start;
			throw error("unexpected '" + (literal.length() > 20 ? literal.substring(0, 20) : literal) + "'");
		}

		/** The string starting at pos, as its JSON text (quotes and escapes kept). */
		String readString() throws SqlException
		{
			int start = pos++;
			while (pos < text.length())
			{
				char c = text.charAt(pos++);
				if (c == '"')
				{
					return text.substring(start, pos);
				}
				if (c == '\\')
				{
					pos++;
				}
			}
			throw error("unterminated string");
		}

		void expect(char c) throws SqlException
		{
			if (pos >= text.length() || text.charAt(pos) != c)
			{
				throw error("expected '" + c + "'");
			}
			pos++;
		}

		void skipSpace()
		{
			while (pos < text.length() && " \t\r\n".indexOf(text.charAt(pos)) >= 0)
			{
				pos++;
			}
		}

		SqlException error(String what)
		{
			return new SqlException("JsonDocument", "Invalid JSON: " + what + " at position " + pos + ".");
		}
	}
}
