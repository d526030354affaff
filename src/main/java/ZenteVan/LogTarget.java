package ZenteVan;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A script item: a named set of attributes (name to text value, names case-insensitive, kept in
 * the order set) with an optional parent item whose attributes it can fall back on. Repeated
 * values of an attribute are kept as name, name#2, name#3...
 */
public class LogTarget
{
	protected String name;
	protected LogTarget parent;

	/** lower-cased name -> { name as set, value } */
	private final LinkedHashMap<String, String[]> values = new LinkedHashMap<String, String[]>();

	public LogTarget()
	{
	}

	public LogTarget(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public LogTarget getParent()
	{
		return parent;
	}

	public void setParent(LogTarget parent)
	{
		this.parent = parent;
	}

	/**
	 * The value of an attribute, or null when it is not set.
	 * @param key the attribute name
	 * @param inherit true to look in the parent items when this item does not have it
	 */
	public String getValue(String key, boolean inherit)
	{
		if (key == null)
		{
			return null;
		}
		String[] entry = values.get(key.toLowerCase());
		if (entry != null)
		{
			return entry[1];
		}
		return inherit && parent != null ? parent.getValue(key, true) : null;
	}

	/** The value of the attribute in this item, or null. */
	public String getValue(String key)
	{
		return getValue(key, false);
	}

	/** The value of the attribute in this item only, without looking in the parents. */
	public String getRawValue(String key)
	{
		if (key == null)
		{
			return null;
		}
		String[] entry = values.get(key.toLowerCase());
		return entry == null ? null : entry[1];
	}

	/** True when the item (not its parents) has the attribute. */
	public boolean hasValue(String key)
	{
		return key != null && values.containsKey(key.toLowerCase());
	}

	public void setValue(String key, String value)
	{
		String lower = key.toLowerCase();
		String[] entry = values.get(lower);
		if (entry != null)
		{
			entry[1] = value;
		}
		else
		{
			values.put(lower, new String[] { key, value });
		}
	}

	/** Adds a value to an attribute: the first goes under name, the next under name#2, name#3... */
	public void addValue(String key, String value)
	{
		if (!hasValue(key))
		{
			setValue(key, value);
			return;
		}
		int n = 2;
		while (hasValue(key + "#" + n))
		{
			n++;
		}
		setValue(key + "#" + n, value);
	}

	/** Removes the attributes whose names match the pattern ("*" removes all). */
	public void remove(String pattern)
	{
		for (Iterator<Map.Entry<String, String[]>> it = values.entrySet().iterator(); it.hasNext();)
		{
			if (matches(pattern, it.next().getValue()[0]))
			{
				it.remove();
			}
		}
	}

	/**
	 * The names of the attributes that match the pattern (* and ? wildcards, case-insensitive).
	 * @param inherit true to add the names of the parents' attributes this item does not have
	 */
	public Vector getKeys(String pattern, boolean inherit)
	{
		Vector keys = new Vector();
		collectKeys(pattern == null ? "*" : pattern, inherit, keys);
		return keys;
	}

	private void collectKeys(String pattern, boolean inherit, Vector keys)
	{
		for (String[] entry : values.values())
		{
			if (matches(pattern, entry[0]) && !containsIgnoreCase(keys, entry[0]))
			{
				keys.add(entry[0]);
			}
		}
		if (inherit && parent != null)
		{
			parent.collectKeys(pattern, true, keys);
		}
	}

	/** All values of an attribute: name, name#2, name#3... in that order; empty when not set. */
	public Vector getValues(String key, boolean inherit)
	{
		Vector result = new Vector();
		String first = getValue(key, inherit);
		if (first == null)
		{
			return result;
		}
		result.add(first);
		for (int n = 2;; n++)
		{
			String next = getValue(key + "#" + n, inherit);
			if (next == null)
			{
				break;
			}
			result.add(next);
		}
		return result;
	}

	/** The number of attributes of this item. */
	public int size()
	{
		return values.size();
	}

	/** Removes all attributes. */
	public void clear()
	{
		values.clear();
	}

	/**
	 * Copies the attributes of another item into this one.
	 * @param merge false to clear this item first, true to add to (and overwrite in) it
	 */
	public void copyFrom(LogTarget source, boolean merge)
	{
		if (!merge)
		{
			clear();
		}
		if (source == null)
		{
			return;
		}
		Vector keys = source.getKeys("*", false);
		for (int i = 0; i < keys.size(); i++)
		{
			String key = (String) keys.get(i);
			setValue(key, source.getValue(key, false));
		}
	}

	/**
	 * A copy of the item with its name and attributes.
	 * @param detached true for a copy without the parent item, false to keep the same parent
	 */
	public static LogTarget copy(LogTarget item, boolean detached)
	{
		LogTarget copy = new LogTarget(item.getName());
		copy.copyFrom(item, true);
		if (!detached)
		{
			copy.parent = item.parent;
		}
		return copy;
	}

	/** True when the name matches the pattern: * any run, ? any character, case-insensitive. */
	public static boolean matches(String pattern, String name)
	{
		if (pattern == null || pattern.equals("*"))
		{
			return true;
		}
		return glob(pattern.toLowerCase(), 0, name.toLowerCase(), 0);
	}

	private static boolean glob(String p, int pi, String s, int si)
	{
		while (pi < p.length())
		{
			char c = p.charAt(pi);
			if (c == '*')
			{
				for (int k = si; k <= s.length(); k++)
				{
					if (glob(p, pi + 1, s, k))
					{
						return true;
					}
				}
				return false;
			}
			if (si >= s.length() || (c != '?' && c != s.charAt(si)))
			{
				return false;
			}
			pi++;
			si++;
		}
		return si == s.length();
	}

	private static boolean containsIgnoreCase(Vector keys, String key)
	{
		for (int i = 0; i < keys.size(); i++)
		{
			if (((String) keys.get(i)).equalsIgnoreCase(key))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(name == null ? "" : name).append('{');
		boolean first = true;
		for (String[] entry : values.values())
		{
			if (!first)
			{
				sb.append(", ");
			}
			sb.append(entry[0]).append('=').append(entry[1]);
			first = false;
		}
		return sb.append('}').toString();
	}
}
