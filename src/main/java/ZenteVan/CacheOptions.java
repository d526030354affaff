package ZenteVan;

/**
 * The options of the cache (the CacheOptions property, a comma-separated list): how the columns of
 * cached tables are named. nameMode 0 keeps a column's name (made unique with a number), 1 prefixes
 * it with its table (ColumnNamesWithTable); preserveCase keeps its case (PreserveColumnNameCase).
 */
public class CacheOptions
{
	public int nameMode;
	public boolean preserveCase;

	public static CacheOptions create(String options, String table, String schema)
	{
		CacheOptions o = new CacheOptions();
		if (options != null)
		{
			for (String option : options.split(","))
			{
				String name = option.trim();
				if (name.equalsIgnoreCase("ColumnNamesWithTable"))
					o.nameMode = 1;
				else if (name.equalsIgnoreCase("PreserveColumnNameCase"))
					o.preserveCase = true;
			}
		}
		return o;
	}
}
