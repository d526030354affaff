package ZenteVan;

/** Arrow TIMESTAMP vector: 64-bit counts of the type's unit since the epoch. */
class UnitVector extends FixedFieldBase
{
	public UnitVector(FlatTableView field)
	{
		super(field);
	}

	@Override
	public Object readValue(int index) throws Exception
	{
		return Long.valueOf(data.getLong(index));
	}
}
