package ZenteVan;

import java.util.Vector;

/**
 * A parameter of a Content-Type or Content-Disposition header (name=value, the value possibly
 * a quoted string).
 */
public class ContentParam
{
	private final String name;
	private final String value;

	public ContentParam(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	/**
	 * Reads the parameters of a header ("a=1; b=\"x; y\""): semicolons inside quoted strings do
	 * not split, backslashes in quoted strings escape the next character.
	 */
	public static Vector parseList(String params)
	{
		Vector list = new Vector();
		if (params == null)
			return list;
		int i = 0;
		int n = params.length();
		while (i < n)
		{
			while (i < n && (params.charAt(i) == ';' || Character.isWhitespace(params.charAt(i))))
				i++;
			if (i >= n)
				break;
			int start = i;
			while (i < n && params.charAt(i) != '=' && params.charAt(i) != ';')
				i++;
			String name = params.substring(start, i).trim();
			StringBuilder value = new StringBuilder();
			if (i < n && params.charAt(i) == '=')
			{
				i++;
				while (i < n && Character.isWhitespace(params.charAt(i)))
					i++;
				if (i < n && params.charAt(i) == '"')
				{
					i++;
					while (i < n && params.charAt(i) != '"')
					{
						if (params.charAt(i) == '\\' && i + 1 < n)
							i++;
						value.append(params.charAt(i++));
					}
					i++;
					while (i < n && params.charAt(i) != ';')
						i++;
				}
				else
				{
					int vs = i;
					while (i < n && params.charAt(i) != ';')
						i++;
					value.append(params.substring(vs, i).trim());
				}
			}
			if (name.length() > 0)
				list.add(new ContentParam(name, value.toString()));
		}
		return list;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public boolean hasName(String other)
	{
		return name.equalsIgnoreCase(other);
	}

	/** name=value, the value quoted when it holds characters a token may not. */
	@Override
	public String toString()
	{
		boolean token = value.length() > 0;
		for (int i = 0; i < value.length() && token; i++)
		{
			char c = value.charAt(i);
			token = c > 32 && c < 127 && "()<>@,;:\\\"/[]?=".indexOf(c) < 0;
		}
		return token ? name + "=" + value : name + "=\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
