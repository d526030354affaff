package ZenteVan;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Driver-wide helpers: the licence details, the connection string parser and the values kept
 * in a connection's named-value store.
 */
public class DriverInfo
{
	private static final LicenseInfo LICENSE_INFO = new LicenseInfo();

	/**
	 * @return the licence details the driver holds while it runs (one for the driver)
	 */
	public static LicenseInfo getLicenseInfo()
	{
		return LICENSE_INFO;
	}

	/**
	 * Parses a connection string of the form <code>Name=Value;Name2='quoted; value';...</code>.
	 * <ul>
	 * <li>pairs are separated by ';', empty pairs are skipped;</li>
	 * <li>names and unquoted values are trimmed;</li>
	 * <li>a value may be quoted with ' or "; inside the quotes ';' and '=' are plain text and the
	 * quote character is written twice to stand for itself;</li>
	 * <li>names are case-insensitive: a later pair replaces an earlier one of the same name.</li>
	 * </ul>
	 *
	 * @param connectionString the connection string (may be null or empty)
	 * @return the names (as written) and their values
	 * @throws SqlException when the string does not follow these rules
	 */
	public static Hashtable<String, String> parseConnectionString(String connectionString) throws SqlException
	{
		Hashtable<String, String> result = new Hashtable<String, String>();
		if (connectionString == null)
		{
			return result;
		}
		String s = connectionString;
		int len = s.length();
		int i = 0;
		while (i < len)
		{
			// skip blanks and empty pairs
			char c = s.charAt(i);
			if (c == ';' || Character.isWhitespace(c))
			{
				i++;
				continue;
			}
			int start = i;
			int eq = s.indexOf('=', i);
			int semi = s.indexOf(';', i);
			if (eq < 0 || (semi >= 0 && semi < eq))
			{
				throw formatError(start);
			}
			String name = s.substring(i, eq).trim();
			if (name.length() == 0)
			{
				throw formatError(start);
			}
			i = eq + 1;
			while (i < len && Character.isWhitespace(s.charAt(i)) && s.charAt(i) != ';')
			{
				i++;
			}
			String value;
			if (i < len && (s.charAt(i) == '\'' || s.charAt(i) == '"'))
			{
				char quote = s.charAt(i);
				int quoteStart = i;
				i++;
				StringBuilder sb = new StringBuilder();
				boolean closed = false;
				while (i < len)
				{
					char q = s.charAt(i);
					if (q == quote)
					{
						if (i + 1 < len && s.charAt(i + 1) == quote)
						{
							sb.append(quote);
							i += 2;
							continue;
						}
						i++;
						closed = true;
						break;
					}
					sb.append(q);
					i++;
				}
				if (!closed)
				{
					throw formatError(quoteStart);
				}
				while (i < len && s.charAt(i) != ';')
				{
					if (!Character.isWhitespace(s.charAt(i)))
					{
						throw formatError(i);
					}
					i++;
				}
				value = sb.toString();
			}
			else
			{
				int end = s.indexOf(';', i);
				if (end < 0)
				{
					end = len;
				}
				value = s.substring(i, end).trim();
				i = end;
			}
			removeIgnoreCase(result, name);
			result.put(name, value);
		}
		return result;
	}

	/**
	 * Gets the value kept in a named-value store (as put there by setValue).
	 *
	 * @param store the store of the connection
	 * @param name the name of the value
	 * @return the value, or null when none is kept under the name
	 */
	public static Object getValue(NamedValueStore store, String name)
	{
		if (store == null || name == null)
		{
			return null;
		}
		synchronized (store)
		{
			ThrowingAction entry = store.get(name);
			if (entry instanceof StoredValue)
			{
				return ((StoredValue) entry).value;
			}
			return entry;
		}
	}

	/**
	 * Keeps a value in a named-value store, replacing the one kept under the same name.
	 *
	 * @param store the store of the connection
	 * @param name the name of the value
	 * @param value the value; null removes the name
	 */
	public static void setValue(NamedValueStore store, String name, Object value)
	{
		if (store == null || name == null)
		{
			return;
		}
		synchronized (store)
		{
			if (value == null)
			{
				store.remove(name);
			}
			else if (value instanceof ThrowingAction)
			{
				store.put(name, (ThrowingAction) value);
			}
			else
			{
				store.put(name, new StoredValue(value));
			}
		}
	}

	/** A plain value in a store whose entries are released by running them. */
	private static class StoredValue implements ThrowingAction
	{
		final Object value;

		StoredValue(Object value)
		{
			this.value = value;
		}

		@Override
		public void execute() throws Exception
		{
			if (value instanceof AutoCloseable)
			{
				((AutoCloseable) value).close();
			}
		}
	}

	private static void removeIgnoreCase(Hashtable<String, String> table, String name)
	{
		Iterator<Map.Entry<String, String>> it = table.entrySet().iterator();
		while (it.hasNext())
		{
			if (it.next().getKey().equalsIgnoreCase(name))
			{
				it.remove();
			}
		}
	}

	private static SqlException formatError(int index)
	{
		return new SqlException("DriverInfo",
				"Format of the connection string does not conform to specification starting at index " + index + ".");
	}
}
