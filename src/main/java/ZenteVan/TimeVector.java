package ZenteVan;

/** Arrow TIME vector: 32-bit (seconds, milliseconds) or 64-bit (micro-, nanoseconds) times of day. */
class TimeVector extends FixedFieldBase
{
	private final short unit;
	private final int bitWidth;

	public TimeVector(FlatTableView field, short unit, int bitWidth)
	{
		super(field);
		this.unit = unit;
		this.bitWidth = bitWidth;
	}

	@Override
	public Object readValue(int index) throws Exception
	{
		if (bitWidth == 32)
		{
			return Long.valueOf(data.getInt(index));
		}
		return Long.valueOf(data.getLong(index));
	}
}
