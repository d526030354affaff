package ZenteVan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cached metadata of one catalog (a child of MetadataCache): its schemas, and for each kind of
 * metadata (tables, views, columns, procedures...) one LocalCache per schema, keyed by table name.
 * Lookups give null when the cache cannot answer and the caller has to fetch.
 */
class CatalogNode
{
	private final NamedChoice catalog;
	private final FilterState filterState;
	private final LocalCache schemas;
	private Map<String, LocalCache> entries;

	public CatalogNode(NamedChoice catalog, FilterState filterState)
	{
		this.catalog = catalog;
		this.filterState = filterState;
		this.schemas = new LocalCache(MetadataType.Schemas.name(), filterState);
		this.entries = Collections.synchronizedMap(new LinkedHashMap<String, LocalCache>());
	}

	public NamedChoice getCatalog()
	{
		return catalog;
	}

	private static String entryKey(MetadataType type, String schema)
	{
		return type.name() + "\u0000" + MetadataUtil.toKey(schema);
	}

	private static boolean isOfType(MetadataType type, String entryKey)
	{
		return entryKey.startsWith(type.name() + "\u0000");
	}

	private static boolean isOfSchema(String schema, String entryKey)
	{
		return entryKey.endsWith("\u0000" + MetadataUtil.toKey(schema));
	}

	/**
	 * Keeps data: a schema (type Schemas) or the metadata of a table of a schema. A list stored
	 * without a name (schema null for Schemas, table null otherwise) is the complete listing: it
	 * replaces what was kept, each item under its own name, and lookups of all are answered from it.
	 */
	public void store(MetadataType type, String schema, String table, Object data)
	{
		if (type == MetadataType.Schemas)
		{
			if (schema == null && data instanceof List)
				storeAll(schemas, (List<?>) data);
			else
				schemas.put(MetadataUtil.toKey(schema), data);
			return;
		}
		String key = entryKey(type, schema);
		synchronized (entries)
		{
			LocalCache cache = entries.get(key);
			if (cache == null)
			{
				cache = new LocalCache(key, filterState);
				entries.put(key, cache);
			}
			if (table == null && data instanceof List)
				storeAll(cache, (List<?>) data);
			else
				cache.put(MetadataUtil.toKey(table), data);
		}
	}

	private static void storeAll(LocalCache cache, List<?> items)
	{
		cache.remove(null);
		for (Object item : items)
			cache.put(MetadataUtil.toKey(nameOf(item)), item);
		cache.state = FillState.Full;
	}

	private static String nameOf(Object item)
	{
		if (item instanceof TableEntry)
			return ((TableEntry) item).getTableName();
		if (item instanceof Tuple)
			return ((Tuple) item).getName();
		if (item instanceof NamedChoice)
			return ((NamedChoice) item).getName();
		if (item instanceof ProcedureInfo)
			return ((ProcedureInfo) item).getName();
		return String.valueOf(item);
	}

	/** Forgets a schema (all schemas when null) with all it holds, or the metadata of a table (all tables when null). */
	public void invalidate(MetadataType type, String schema, String table)
	{
		Map<String, LocalCache> replace = MetadataUtil.copy(entries);
		if (type == MetadataType.Schemas)
		{
			if (schema == null)
			{
				schemas.remove(null);
				replace.clear();
			}
			else
			{
				schemas.remove(MetadataUtil.toKey(schema));
				replace.keySet().removeIf(k -> isOfSchema(schema, k));
			}
			entries = replace;
			return;
		}
		for (Map.Entry<String, LocalCache> e : replace.entrySet())
		{
			if (isOfType(type, e.getKey()) && (schema == null || isOfSchema(schema, e.getKey())))
				e.getValue().remove(table == null ? null : MetadataUtil.toKey(table));
		}
	}

	/**
	 * The cached items of a kind for a schema and table (each null for all), the tables and views
	 * narrowed to the table types given; null when the cache does not hold them all.
	 */
	public List<Object> lookup(MetadataType type, String schema, String table, String[] tableTypes)
	{
		if (type == MetadataType.Schemas)
			return schemas.get(schema == null ? null : MetadataUtil.toKey(schema));

		List<LocalCache> caches = new ArrayList<LocalCache>();
		if (schema == null)
		{
			// only a full list of the schemas tells that every schema is here
			if (schemas.state != FillState.Full)
				return null;
			synchronized (entries)
			{
				for (Object s : schemas.get(null))
					if (!entries.containsKey(entryKey(type, nameOf(s))))
						return null;
				for (Map.Entry<String, LocalCache> e : entries.entrySet())
					if (isOfType(type, e.getKey()))
						caches.add(e.getValue());
			}
		}
		else
		{
			LocalCache cache = entries.get(entryKey(type, schema));
			if (cache == null)
				return null;
			caches.add(cache);
		}

		List<Object> result = new ArrayList<Object>();
		for (LocalCache cache : caches)
		{
			List<Object> data = cache.get(table == null ? null : MetadataUtil.toKey(table));
			if (data == null)
				return null;
			for (Object item : data)
			{
				if (tableTypes != null && tableTypes.length > 0 && item instanceof TableEntry
						&& !hasType((TableEntry) item, tableTypes))
					continue;
				result.add(item);
			}
		}
		return result;
	}

	private static boolean hasType(TableEntry entry, String[] tableTypes)
	{
		for (String t : tableTypes)
		{
			if (t != null && t.trim().equalsIgnoreCase(entry.getTableType()))
				return true;
		}
		return false;
	}
}
