package ZenteVan;

import java.util.ArrayList;

/**
 * Base of the typed list accessors (HandleList, IndexedList, ItemList): holds the items,
 * which each subclass returns cast to its element type.
 */
class ItemListBase
{
	protected final ArrayList<Object> items = new ArrayList<Object>();
}
