package ZenteVan;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The item an operation sees (InsertedRow): a view of a script item (LogTarget). An output item may
 * be pushed; a read-only one refuses changes. Repeated values of a name are kept as name, name#2...
 */
public class SchemaConnection implements InsertedRow
{
	private final LogTarget record;
	private boolean output;
	private boolean readOnly;
	private boolean wrapped;

	public SchemaConnection(LogTarget record)
	{
		this.record = record;
	}

	/** @param output true for an output item */
	public SchemaConnection(LogTarget record, boolean output)
	{
		this.record = record;
		this.output = output;
	}

	/** The script item behind this view. */
	public LogTarget getRecord()
	{
		return record;
	}

	public boolean isOutput()
	{
		return output;
	}

	public void setOutput(boolean output)
	{
		this.output = output;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	/** Marks the view as standing for an item pushed by an operation to a listener. */
	public void setWrapped(boolean wrapped)
	{
		this.wrapped = wrapped;
	}

	public boolean isWrapped()
	{
		return wrapped;
	}

	/** The value (looked up in the item's parents too), or null. */
	public String getValue(String name)
	{
		return record.getValue(name, true);
	}

	/** The index-th value (0-based) of a repeated name, or null. */
	public String getValueAt(String name, int index)
	{
		Vector values = record.getValues(name, true);
		return index >= 0 && index < values.size() ? (String) values.get(index) : null;
	}

	/** The number of values of the name. */
	public int getValueCount(String name)
	{
		return record.getValues(name, true).size();
	}

	public int getInt(String name) throws SqlException
	{
		String value = getValue(name);
		try
		{
			return Integer.parseInt(value == null ? "" : value.trim());
		}
		catch (NumberFormatException e)
		{
			throw new SqlException("rsb:StrFormat", "The value of " + name + " is not a whole number [" + value + "].");
		}
	}

	public void setValue(String name, String value) throws SqlException
	{
		checkWritable();
		record.setValue(name, value);
	}

	/** Removes the names that match the pattern ("*" all). */
	public void remove(String pattern) throws SqlException
	{
		checkWritable();
		record.remove(pattern);
	}

	/** True when no name has more than one value. */
	public boolean isSingleValued()
	{
		Vector keys = record.getKeys("*", false);
		for (int i = 0; i < keys.size(); i++)
		{
			if (isRepeat((String) keys.get(i)))
			{
				return false;
			}
		}
		return true;
	}

	/** The names, each once (repeats such as name#2 are counted under name). */
	public String[] getNames()
	{
		Vector keys = record.getKeys("*", false);
		Vector names = new Vector();
		for (int i = 0; i < keys.size(); i++)
		{
			String key = (String) keys.get(i);
			if (!isRepeat(key))
			{
				names.add(key);
			}
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/** The names and values of the item. */
	public Map getMap()
	{
		Map map = new LinkedHashMap();
		Vector keys = record.getKeys("*", false);
		for (int i = 0; i < keys.size(); i++)
		{
			String key = (String) keys.get(i);
			map.put(key, record.getValue(key, false));
		}
		return map;
	}

	private static boolean isRepeat(String key)
	{
		int hash = key.lastIndexOf('#');
		if (hash <= 0 || hash == key.length() - 1)
		{
			return false;
		}
		for (int i = hash + 1; i < key.length(); i++)
		{
			if (!Character.isDigit(key.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}

	private void checkWritable() throws SqlException
	{
		if (readOnly)
		{
			throw new SqlException("rsb:item", "The item is read-only.");
		}
	}

	@Override
	public String toString()
	{
		return record.toString();
	}
}
