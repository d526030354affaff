package ZenteVan;

import java.util.ArrayList;

/**
 * Base of the typed list accessors (HandleList, IndexedList, ItemList): holds the items,
 * which each subclass returns cast to its element type.
 */
class ItemListBase
{
	protected final ArrayList<Object> items = new ArrayList<Object>();

	/** Sets the item at index, growing the list with empty places as needed. */
	public void set(int index, Object item)
	{
		while (items.size() <= index)
			items.add(null);
		items.set(index, item);
	}

	/** Makes the list hold exactly size places (new ones empty). */
	public void resize(int size)
	{
		while (items.size() > size)
			items.remove(items.size() - 1);
		while (items.size() < size)
			items.add(null);
	}

	public int count()
	{
		return items.size();
	}
}
