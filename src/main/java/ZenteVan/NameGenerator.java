package ZenteVan;

import java.util.Hashtable;

/** Makes the names the columns of several tables take in one cached result, unique among them. */
public final class NameGenerator
{
	private NameGenerator()
	{
	}

	/**
	 * @param names    the names given so far (their values)
	 * @param nameMode 0: the column's name; 1: table_column
	 * @param lowerCase whether the name is put in lower case
	 */
	public static String generateUniqueName(Hashtable names, ConnectionHandle2 table, String column, int nameMode, boolean lowerCase)
	{
		String base = nameMode == 1 && table != null ? table.getName() + "_" + column : column;
		if (lowerCase)
			base = base.toLowerCase();
		String name = base;
		for (int i = 1; containsIgnoreCase(names, name); i++)
			name = base + i;
		return name;
	}

	private static boolean containsIgnoreCase(Hashtable names, String name)
	{
		for (Object value : names.values())
		{
			if (name.equalsIgnoreCase(String.valueOf(value)))
				return true;
		}
		return false;
	}
}
