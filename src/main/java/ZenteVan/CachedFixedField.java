package ZenteVan;

/** Fixed-size field which caches the element byte width read from its type. */
class CachedFixedField extends FixedFieldBase {

	private int cachedElementSize = -1;

	public CachedFixedField(FlatTableView base) {
		super(base);
	}

	@Override
	public Object getElement(int index) throws Exception {
		// The width is read from the type on the first call only; -1 marks it as not yet read.
		if (cachedElementSize < 0) {
			FixedSizeBinaryType fixedDef = (FixedSizeBinaryType) SizeTableBase.forField(source);
			cachedElementSize = fixedDef.getByteWidth();
		}
		// Element n starts at n times the width, e.g. index 3 with width 16 starts at byte 48.
		return data.getBytes(index * cachedElementSize, cachedElementSize);
	}

}
