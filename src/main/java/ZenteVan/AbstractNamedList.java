package ZenteVan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A list of named entries (columns, catalogs, tables) found by index or by name (ignoring case),
 * with the attributes of its entries. Subclasses say how entries are named, what their
 * attributes are and how they compare; each hook is known by the names its subclasses give it
 * (the first of each group calls the next unless overridden).
 */
public abstract class AbstractNamedList implements Comparator<Object>
{
	protected final ArrayList<Object> items;

	protected AbstractNamedList(Object[] entries)
	{
		this.items = new ArrayList<Object>(Arrays.asList(entries));
	}

	public int getCount()
	{
		return items.size();
	}

	public int count()
	{
		return getCount();
	}

	public boolean isEmpty()
	{
		return items.isEmpty();
	}

	public void add(Object entry)
	{
		items.add(entry);
	}

	public Object getItem(int index) throws SqlException
	{
		if (index < 0 || index >= items.size())
			throwInvalidIndex(index);
		return items.get(index);
	}

	public Object getItemByName(String name) throws SqlException
	{
		int index = indexOfName(name);
		if (index < 0)
			throwInvalidName(name);
		return items.get(index);
	}

	/** The index of the entry of that name (ignoring case), or -1. */
	public int indexOfName(String name)
	{
		for (int i = 0; i < items.size(); i++)
		{
			String n = getColumnLabel(items.get(i));
			if (n == null ? name == null : n.equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}

	/** The attribute name of the entry at index. */
	public String getAttributeAt(int index, String name) throws SqlException
	{
		return getAttribute(getItem(index), name);
	}

	/** The attribute name of the entry named entryName. */
	public String getAttributeByName(String entryName, String name) throws SqlException
	{
		return getAttribute(getItemByName(entryName), name);
	}

	public String getString(int index, String name) throws SqlException
	{
		return getAttributeAt(index, name);
	}

	public String getStringByName(String entryName, String name) throws SqlException
	{
		return getAttributeByName(entryName, name);
	}

	// ------------------------------------------------------------ hooks

	/** The name of an entry. */
	protected String getColumnLabel(Object entry)
	{
		return getItemName(entry);
	}

	protected String getItemName(Object entry)
	{
		return getObjectTableName(entry);
	}

	protected String getObjectTableName(Object entry)
	{
		return entry == null ? null : entry.toString();
	}

	/** An attribute of an entry by its name. */
	protected String getAttribute(Object entry, String name)
	{
		return getColumnValue(entry, name);
	}

	protected String getColumnValue(Object entry, String name)
	{
		return getObjectPart(entry, name);
	}

	protected String getObjectPart(Object entry, String name)
	{
		return entry instanceof NameResolver ? ((NameResolver) entry).resolve(name) : null;
	}

	/**
	 * Whether an entry passes a filter of that type: the entry's attribute named attribute
	 * equals value (ignoring case); a null value lets every entry pass.
	 */
	protected boolean matchesFilter(Object entry, int type, String value, String attribute)
	{
		return matchesObjectFilter(entry, type, value, attribute);
	}

	protected boolean matchesObjectFilter(Object entry, int type, String value, String attribute)
	{
		if (value == null)
			return true;
		String v = attribute == null ? getColumnLabel(entry) : getAttribute(entry, attribute);
		return value.equalsIgnoreCase(v);
	}

	protected void throwInvalidIndex(int index) throws SqlException
	{
		checkIndex(index);
	}

	protected void checkIndex(int index) throws SqlException
	{
		throw new SqlException("AbstractNamedList", "Invalid index [" + index + "].");
	}

	protected void throwInvalidName(String name) throws SqlException
	{
		checkName(name);
	}

	protected void checkName(String name) throws SqlException
	{
		throw new SqlException("AbstractNamedList", "Invalid name '" + name + "'.");
	}

	/** Compares names: null first, then ignoring case. */
	protected int compareText(String a, String b)
	{
		if (a == null)
			return b == null ? 0 : -1;
		if (b == null)
			return 1;
		return a.compareToIgnoreCase(b);
	}

	protected int compareNames(String a, String b)
	{
		return compareText(a, b);
	}
}
