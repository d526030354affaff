package ZenteVan;

import java.util.Map;
import java.util.Vector;

/**
 * An item of name/value pairs that an operation reads or writes: its input, its output, or one
 * of the items another operation pushed. A name may hold several values: the first is kept under
 * name, the next under name#2, name#3... (index 0, 1, 2...).
 * The default methods are the other names callers use for the same reads and writes.
 */
public interface InsertedRow
{
	/** The value, or null. */
	public String getValue(String name);

	/** The index-th value of the name, or null. */
	public String getValueAt(String name, int index);

	/** The number of values of the name. */
	public int getValueCount(String name);

	public int getInt(String name) throws SqlException;

	public void setValue(String name, String value) throws SqlException;

	/** Removes the names that match the pattern ("*" all). */
	public void remove(String pattern) throws SqlException;

	/** True when no name has more than one value. */
	public boolean isSingleValued();

	/** The names, each once. */
	public String[] getNames();

	/** The names and values. */
	public Map getMap();

	public default String get(String name)
	{
		return getValue(name);
	}

	public default String getProperty(String name)
	{
		return getValue(name);
	}

	public default String getField(String name)
	{
		return getValue(name);
	}

	public default String getText(String name)
	{
		return getValue(name);
	}

	public default String getValue(String name, int index)
	{
		return getValueAt(name, index);
	}

	public default int getCount(String name)
	{
		return getValueCount(name);
	}

	public default void set(String name, String value) throws SqlException
	{
		setValue(name, value);
	}

	public default void setProperty(String name, String value) throws SqlException
	{
		setValue(name, value);
	}

	public default void put(String name, String value) throws SqlException
	{
		setValue(name, value);
	}

	public default void putText(String name, String value) throws SqlException
	{
		setValue(name, value);
	}

	/** Sets the index-th value of the name. */
	public default void setAt(String name, String value, int index) throws SqlException
	{
		setValue(index <= 0 ? name : name + "#" + (index + 1), value);
	}

	public default void setValue(String name, String value, int index) throws SqlException
	{
		setAt(name, value, index);
	}

	/** Adds a value after the values the name has. */
	public default void addValue(String name, String value) throws SqlException
	{
		setAt(name, value, getValueCount(name));
	}

	/** Copies the names and values of another item into this one. */
	public default void copyFrom(InsertedRow source) throws SqlException
	{
		String[] names = source.getNames();
		for (int i = 0; i < names.length; i++)
		{
			int count = source.getValueCount(names[i]);
			for (int n = 0; n < count; n++)
			{
				setAt(names[i], source.getValueAt(names[i], n), n);
			}
		}
	}

	/** The names that match the pattern (* and ? wildcards). */
	public default String[] findKeys(String pattern)
	{
		String[] names = getNames();
		Vector found = new Vector();
		for (int i = 0; i < names.length; i++)
		{
			if (LogTarget.matches(pattern, names[i]))
			{
				found.add(names[i]);
			}
		}
		return (String[]) found.toArray(new String[found.size()]);
	}

	public default Map getProperties()
	{
		return getMap();
	}

	public default boolean hasProperties()
	{
		return getNames().length > 0;
	}
}
