/*
 * Caches database metadata per catalog in CatalogNode children keyed by MetadataUtil.toKey, and
 * answers lookups from that cache or returns null so the caller fetches. store fills the cache,
 * invalidate drops catalogs or passes deeper invalidation to catalog nodes, and fillState records
 * whether the catalog list itself is complete. The timestamp taken at the first store after
 * creation or resetTimestamp drives isExpired.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MetadataCache extends Object
{
	private FilterState filterState;
	/**
	 * A synchronized, insertion-ordered map; removing a single catalog in invalidate swaps in an
	 * edited copy instead of changing this map in place.
	 */
	private Map<String, CatalogNode> children;
	private long timestamp;
	public FillState fillState;

	public MetadataCache(FilterState state)
	{
		fillState = FillState.Empty;
		filterState = state;
		timestamp = -1;
		children = Collections.synchronizedMap(new LinkedHashMap<String, CatalogNode>());
	}

	public void invalidate(MetadataType type, String catalog, String schema, String table)
	{

		if (type == MetadataType.Catalogs)
		{
			if (catalog == null)
			{
				filterState.reset();

				children = Collections.synchronizedMap(new LinkedHashMap<String, CatalogNode>());
				fillState = FillState.Empty;
			}
			else
			{
				String key = MetadataUtil.toKey(catalog);
				if (children.containsKey(key))
				{
					// Removing one catalog marks the catalog list as only partly cached.
					Map<String, CatalogNode> replace = MetadataUtil.copy(children);
					replace.remove(key);
					children = replace;
					fillState = FillState.Partial;
				}
			}
		}
		else
		{
			if (catalog == null)
			{
				for (CatalogNode node : getChildren()) { node.invalidate(type, schema, table); }
			}
			else
			{
				CatalogNode child = getChild(catalog);
				if (child != null)
					child.invalidate(type, schema, table);
			}
		}
	}
	
	public void resetTimestamp()
	{
		timestamp = -1;
	}

	public CatalogNode getChild(String catalog)
	{
		CatalogNode result = null;
		String key = MetadataUtil.toKey(catalog);
		if (children.containsKey(key))
			result = children.get(key);
		return result;
	}

	public List<CatalogNode> getChildren()
	{
		List<CatalogNode> list = new ArrayList<CatalogNode>();
		// Iterating a synchronized map needs its lock held, so the snapshot list is built inside
		// the lock.
		synchronized (children)
		{
			for (Map.Entry<String, CatalogNode> entry : children.entrySet())
				list.add(entry.getValue());
		}
		return list;
	}

	public void store(MetadataType type, String catalog, String schema, String table, Object data)
	{
		String key = MetadataUtil.toKey(catalog);
		if (timestamp < 0)
			timestamp = System.currentTimeMillis();

		if (type == MetadataType.Catalogs)
		{
			// Removing the key first moves a replaced catalog to the end of the insertion order,
			// because put on an existing key keeps its old position.
			if (children.containsKey(key))
				children.remove(key);
			children.put(key, (CatalogNode)data);
		}
		else
		{
			if (children.containsKey(key))
			{
				children.get(key).store(type, schema, table, data);
			}
			else
			{
				// A catalog missing from the map gets a new node on demand to hold the deeper
				// data.
				CatalogNode node = new CatalogNode(new NamedChoice(catalog, null), filterState);
				node.store(type, schema, table, data);
				children.put(key, node);
			}
		}
	}

	public List<Object> lookup(MetadataType type, String catalog, String schema, String table, String[] tableTypes)
	{

		List<CatalogNode> catalogs = new ArrayList<CatalogNode>();
		if (catalog == null)
		{
			catalogs.addAll(getChildren());
		}
		else
		{
			CatalogNode child = getChild(catalog);
			if (child != null)
				catalogs.add(child);
		}

		if (MetadataType.Catalogs == type)
		{
			// A full catalog list is needed to answer for all catalogs, or to report that a named
			// one does not exist; in that case an empty list is returned.
			if (catalog == null && fillState != FillState.Full)
				return null;
			if (catalogs.size() == 0 && fillState != FillState.Full)
				return null;
			List<Object> catalogNames = new ArrayList<Object>();
			for (CatalogNode node : catalogs)
				catalogNames.add(node.getCatalog());
			return catalogNames;
		}

		// null means the cache cannot answer and the caller has to fetch
		if (filterState.primaryRange != FillState.Full || type != MetadataType.Tables)
		{
			// Only a Tables lookup while filterState.primaryRange is Full skips these checks, and
			// it can return an empty list when no catalog nodes exist.
			if (catalog == null && fillState != FillState.Full)
				return null;
			if (catalogs.size() == 0)
				return null;
		}

		List<Object> result = new ArrayList<Object>();
		for (CatalogNode node : catalogs)
		{
			// If any catalog node cannot answer, the whole lookup returns null rather than a
			// partial list.
			List<Object> data = node.lookup(type, schema, table, tableTypes);
			if (data == null)
				return null;
			result.addAll(data);
		}
		return result;
	}

	public boolean isExpired(int seconds)
	{
		if (timestamp < 0 || seconds < 0)
			return false;

		// With seconds set to 60, the cache expires once more than 60000 ms have passed since the
		// first store. With no timestamp or a negative argument, it never expires.
		return System.currentTimeMillis()-timestamp > 1000*seconds;
	}

	public MetadataCache copy()
	{
		// The copy shares the same FilterState object as this cache.
		MetadataCache result = new MetadataCache(filterState);
		result.fillState = fillState;
		result.timestamp = timestamp;
		result.children = MetadataUtil.copy(children);
		return result;
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return copy();
	}
}
