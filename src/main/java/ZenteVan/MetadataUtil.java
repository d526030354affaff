package ZenteVan;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Helpers of the metadata cache (MetadataCache, CatalogNode): its keys and its copy-on-write maps. */
final class MetadataUtil
{
	private MetadataUtil()
	{
	}

	/** The key a catalog, schema or table name is kept under: names match without regard to case; null stands for "". */
	public static String toKey(String name)
	{
		return name == null ? "" : StringUtil.normalizeKey(name);
	}

	/** A synchronized copy of the map in the same order, taken while no one changes it. */
	public static <T> Map<String, T> copy(Map<String, T> map)
	{
		synchronized (map)
		{
			return Collections.synchronizedMap(new LinkedHashMap<String, T>(map));
		}
	}
}
