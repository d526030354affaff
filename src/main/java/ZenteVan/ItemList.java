package ZenteVan;

class ItemList extends ListWrapper {
	public LzmaHeader getHeader(int pvIndex) {
		return (LzmaHeader) items.get(pvIndex);
	}
}
