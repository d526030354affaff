package ZenteVan;

/**
 * Reads a property list written like a connection string, <code>Name=Value;Name2='a;b'</code>,
 * one pair at a time and in the order written. A value may be quoted with ' or ", a quote
 * doubled inside standing for itself; blanks around names and unquoted values are dropped.
 */
public class PropertyParser
{
	private final String text;
	private int pos;

	public PropertyParser(String text)
	{
		this.text = text == null ? "" : text;
	}

	/**
	 * The next pair, or null after the last one.
	 *
	 * @throws SqlException when a pair has no '=' or no name, or a quote is not closed
	 */
	public PropertyEntry next() throws SqlException
	{
		int len = text.length();
		while (pos < len && (text.charAt(pos) == ';' || Character.isWhitespace(text.charAt(pos))))
		{
			pos++;
		}
		if (pos >= len)
		{
			return null;
		}
		int start = pos;
		int eq = text.indexOf('=', pos);
		int semi = text.indexOf(';', pos);
		if (eq < 0 || (semi >= 0 && semi < eq) || text.substring(pos, eq).trim().length() == 0)
		{
			throw error(start);
		}
		String name = text.substring(pos, eq).trim();
		pos = eq + 1;
		while (pos < len && text.charAt(pos) != ';' && Character.isWhitespace(text.charAt(pos)))
		{
			pos++;
		}
		String value;
		if (pos < len && (text.charAt(pos) == '\'' || text.charAt(pos) == '"'))
		{
			char quote = text.charAt(pos++);
			StringBuilder sb = new StringBuilder();
			boolean closed = false;
			while (pos < len)
			{
				char c = text.charAt(pos++);
				if (c == quote)
				{
					if (pos < len && text.charAt(pos) == quote)
					{
						sb.append(quote);
						pos++;
						continue;
					}
					closed = true;
					break;
				}
				sb.append(c);
			}
			if (!closed)
			{
				throw error(start);
			}
			value = sb.toString();
			while (pos < len && text.charAt(pos) != ';')
			{
				pos++;
			}
		}
		else
		{
			int end = text.indexOf(';', pos);
			if (end < 0)
			{
				end = len;
			}
			value = text.substring(pos, end).trim();
			pos = end;
		}
		return new PropertyEntry(name, value);
	}

	private SqlException error(int at)
	{
		return new SqlException("PropertyParser", "Invalid property list at position " + at + ": " + text.substring(at) + ".");
	}
}
