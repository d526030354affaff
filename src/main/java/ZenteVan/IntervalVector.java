package ZenteVan;

/**
 * Arrow INTERVAL vector. Unit 0 YEAR_MONTH: 32-bit months; 1 DAY_TIME: 32-bit days and milliseconds;
 * 2 MONTH_DAY_NANO: 32-bit months and days, 64-bit nanoseconds. Values are {months, days, nanoseconds}.
 */
class IntervalVector extends FixedFieldBase
{
	private final short unit;

	public IntervalVector(FlatTableView field, short unit)
	{
		super(field);
		this.unit = unit;
	}

	@Override
	public Object readValue(int index) throws Exception
	{
		switch (unit)
		{
			case 0:
				return new Object[] { Long.valueOf(data.getInt(index)), Long.valueOf(0), Long.valueOf(0) };
			case 1:
				return new Object[] { Long.valueOf(0), Long.valueOf(data.getInt(index * 2)), Long.valueOf(data.getInt(index * 2 + 1) * 1000000L) };
			case 2:
				return new Object[] { Long.valueOf(data.getInt(index * 4)), Long.valueOf(data.getInt(index * 4 + 1)), Long.valueOf(data.getLong(index * 2 + 1)) };
			default:
				throw ExceptionFactory.create(new ErrorInfo2("Unsupported INTERVAL UNIT: " + unit));
		}
	}
}
