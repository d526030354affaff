package ZenteVan;

/** Reads the values of an Arrow BOOL vector: one bit per value. */
class KeyProviderImpl extends FixedFieldBase
{
	public KeyProviderImpl(FlatTableView field)
	{
		super(field);
	}

	@Override
	public Object readValue(int index) throws Exception
	{
		return Boolean.valueOf(((data.getByte(index >> 3) >> (index & 7)) & 1) != 0);
	}
}
