package ZenteVan;

import java.util.Hashtable;

/**
 * The session's store of objects kept between the steps of a statement (the "statestore"
 * attribute): Storage Read API stream states by stream name, the retry state, open iterators.
 */
public class StateStore
{
	private final Hashtable<String, Object> items = new Hashtable<String, Object>();

	public Object get(String key)
	{
		return key == null ? null : items.get(key);
	}

	public void put(String key, Object value)
	{
		if (value == null)
		{
			items.remove(key);
		}
		else
		{
			items.put(key, value);
		}
	}

	public void remove(String key)
	{
		if (key != null)
		{
			items.remove(key);
		}
	}
}
