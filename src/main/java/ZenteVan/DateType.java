package ZenteVan;

/** Arrow DATE type: unit 0 DAY (32-bit days since epoch), 1 MILLISECOND (64-bit). */
public class DateType extends SizeTableBase
{
	public DateType(FlatTableView view) throws Exception
	{
		super(view);
	}

	public short getUnit() throws Exception
	{
		int offset = table.fieldOffset(4);
		return offset != 0 ? (short) BinaryReader.unsignedShortAt(table.bytes, offset + table.position) : 1;
	}

	@Override
	public BaseVector createVector() throws Exception
	{
		final short unit = getUnit();
		return new FixedFieldBase(view)
		{
			@Override
			public Object readValue(int index) throws Exception
			{
				if (unit == 0)
				{
					return Integer.valueOf(data.getInt(index));
				}
				return Long.valueOf(data.getLong(index));
			}
		};
	}

	@Override
	protected int getTypeCode(int version) throws Exception
	{
		if (version < 1 || version > 4)
		{
			throw unsupportedVersion(version);
		}
		return 47 + getUnit();
	}
}
