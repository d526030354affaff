package ZenteVan;

/** Fixed-size field which caches the element byte width read from its type. */
class CachedFixedField extends FixedFieldBase {

	private int cachedElementSize = -1;

	public CachedFixedField(FlatTableView base) {
		super(base);
	}

	@Override
	public Object getElement(int index) throws Exception {
		if (cachedElementSize < 0) {
			FixedSizeBinaryType fixedDef = (FixedSizeBinaryType) SizeTableBase.forField(table);
			cachedElementSize = fixedDef.getByteWidth();
		}
		return data.slice(index * cachedElementSize, cachedElementSize);
	}

}
