package ZenteVan;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The script language service an operation finds under its context's attribute "language.service":
 * the named items whose values come from elsewhere (PropertyAccessor, e.g. "_connection", the
 * connection's settings), resolved by name into an item the operation can read.
 */
public class ServiceRegistry
{
	private final Map<String, PropertyAccessor> accessors = new TreeMap<String, PropertyAccessor>(String.CASE_INSENSITIVE_ORDER);

	/** Makes the accessor's item known under the accessor's name. */
	public void register(PropertyAccessor accessor)
	{
		synchronized (accessors)
		{
			accessors.put(accessor.getName(), accessor);
		}
	}

	/**
	 * The item of a name (e.g. "_connection") with the values its accessor has now, or null when no
	 * accessor of the name is known.
	 */
	public InsertedRow resolve(String name) throws SqlException
	{
		PropertyAccessor accessor;
		synchronized (accessors)
		{
			accessor = accessors.get(name);
		}
		if (accessor == null)
		{
			return null;
		}
		SchemaConnection item = new SchemaConnection(new LogTarget(accessor.getName()));
		String[] names = accessor.getNames();
		for (int i = 0; names != null && i < names.length; i++)
		{
			Vector values = accessor.getValues(names[i]);
			for (int n = 0; values != null && n < values.size(); n++)
			{
				item.setAt(names[i], (String) values.get(n), n);
			}
		}
		return item;
	}
}
