package ZenteVan;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers of the script engine for names: error codes against rsb:catch filters, stack traces
 * as text, and names made safe for HTML.
 */
public class NameMapper
{
	/**
	 * True when the error code matches the filter: a comma-separated list of patterns with *
	 * and ? wildcards, case-insensitive ("*" matches every error).
	 */
	public static boolean codeMatches(String code, String filter)
	{
		if (filter == null || filter.trim().length() == 0)
		{
			return false;
		}
		String c = code == null ? "" : code;
		String[] patterns = StringUtil.split(filter, true, ",");
		for (int i = 0; i < patterns.length; i++)
		{
			if (LogTarget.matches(patterns[i], c))
			{
				return true;
			}
		}
		return false;
	}

	/** The stack trace of the error as text. */
	public static String getStackTrace(Throwable t)
	{
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/** The name with the HTML special characters (&amp; &lt; &gt; &quot;) escaped. */
	public static String mapName(String name)
	{
		if (name == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
}
