package ZenteVan;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Helpers for the extra properties of columns and named entries: a flat list of name, value,
 * name, value... (names compared ignoring case); and the flag byte of ColumnInfo.
 */
public final class ListUtils
{
	private ListUtils()
	{
	}

	/**
	 * The flag byte of a column, from its seven flags in constructor order (the order
	 * ColumnMetadata2 copies pass isAutoIncrement, isReadOnly, isCaseSensitive, isUnsigned,
	 * isCurrency, isMultiValued, isGenerated), so that each getter reads back its own flag.
	 */
	public static byte toFlags(boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7)
	{
		int flags = 0;
		if (f1)
			flags |= 0x20;
		if (f2)
			flags |= 0x40;
		if (f3)
			flags |= 0x01;
		if (f4)
			flags |= 0x02;
		if (f5)
			flags |= 0x04;
		if (f6)
			flags |= 0x08;
		if (f7)
			flags |= 0x10;
		return (byte) flags;
	}

	/** The value of the property name (ignoring case), or null. */
	public static String getProperty(List<String> properties, String name)
	{
		if (properties == null || name == null)
			return null;
		for (int i = 0; i + 1 < properties.size(); i += 2)
		{
			if (name.equalsIgnoreCase(properties.get(i)))
				return properties.get(i + 1);
		}
		return null;
	}

	public static String find(List<String> properties, String name)
	{
		return getProperty(properties, name);
	}

	public static String lookup(List<String> properties, String name)
	{
		return getProperty(properties, name);
	}

	/** The names of the properties, in order. */
	public static String[] getPropertyNames(List<String> properties)
	{
		if (properties == null)
			return new String[0];
		String[] names = new String[properties.size() / 2];
		for (int i = 0; i < names.length; i++)
			names[i] = properties.get(2 * i);
		return names;
	}

	public static <T> String[] toArray(List<T> properties)
	{
		if (properties == null)
			return new String[0];
		String[] names = new String[properties.size() / 2];
		for (int i = 0; i < names.length; i++)
		{
			Object name = properties.get(2 * i);
			names[i] = name == null ? null : name.toString();
		}
		return names;
	}

	/**
	 * The properties of base with those of extra added (a value of extra replaces the one of
	 * the same name); null when both are empty.
	 */
	public static List<String> mergeProperties(List<String> base, Hashtable extra)
	{
		if ((base == null || base.isEmpty()) && (extra == null || extra.isEmpty()))
			return base;
		List<String> merged = new ArrayList<String>();
		if (base != null)
			merged.addAll(base);
		if (extra != null)
		{
			for (Enumeration e = extra.keys(); e.hasMoreElements();)
			{
				Object key = e.nextElement();
				Object value = extra.get(key);
				setProperty(merged, String.valueOf(key), value == null ? null : value.toString());
			}
		}
		return merged;
	}

	/** The properties of a named entry (a column, a table...) as a property list. */
	public static List<String> toList(NameResolver source)
	{
		if (source == null)
			return null;
		String[] names = source.getNames();
		if (names == null)
			return null;
		List<String> list = new ArrayList<String>(names.length * 2);
		for (String name : names)
		{
			list.add(name);
			list.add(source.resolve(name));
		}
		return list;
	}

	private static void setProperty(List<String> properties, String name, String value)
	{
		for (int i = 0; i + 1 < properties.size(); i += 2)
		{
			if (name.equalsIgnoreCase(properties.get(i)))
			{
				properties.set(i + 1, value);
				return;
			}
		}
		properties.add(name);
		properties.add(value);
	}
}
