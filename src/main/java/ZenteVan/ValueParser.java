/*
 * Static parsers that trim their input, turn null into 0 or false, and report malformed text as an
 * SqlException with code rsb:StrFormat.
 */
package ZenteVan;

public class ValueParser
{
	public static int parseInt(String s) throws SqlException
	{
		if (s == null)
		{
			return 0;
		}

		int i;
		try
		{
			i = Integer.parseInt(s.trim());
		}
		catch (Exception e)
		{
			throw new SqlException("rsb:StrFormat", "Error parsing integer value [" + s + "]");
		}

		return i;
	}

	public static long parseLong(String s) throws SqlException
	{
		if (s == null)
		{
			return 0;
		}

		long l = 0;
		try
		{
			l = Long.parseLong(s.trim());
		}
		catch (Exception e)
		{
			throw new SqlException("rsb:StrFormat", "Error parsing long value [" + s + "]");
		}

		return l;
	}

	public static boolean parseBoolean(String s) throws SqlException
	{
		if (s == null)
		{
			return false;
		}

		s = s.trim();
		// Words match case-insensitively, so " Yes " gives true, while "2" or "on" throws.
		if (s.equals("1") || s.toLowerCase().equals("yes") || s.toLowerCase().equals("true"))
		{
			return true;
		}
		else if (s.equals("0") || s.toLowerCase().equals("no") || s.toLowerCase().equals("false"))
		{
			return false;
		}
		else
		{
			throw new SqlException("rsb:StrFormat", "Error parsing boolean value [" + s + "]");
		}
	}
}
