/*
 * getHeader casts the item at the index to LzmaHeader, so an item of another type throws
 * ClassCastException.
 */
package ZenteVan;

class ItemList extends ItemListBase {
	public LzmaHeader getHeader(int pvIndex) {
		return (LzmaHeader) items.get(pvIndex);
	}
}
