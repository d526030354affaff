package ZenteVan;

/** Arrow DURATION vector: 64-bit counts of the type's unit. */
class DurationVector extends FixedFieldBase
{
	public DurationVector(FlatTableView field)
	{
		super(field);
	}

	@Override
	public Object readValue(int index) throws Exception
	{
		return Long.valueOf(data.getLong(index));
	}
}
