/*
 * Maps a vector type to an internal type code from two table fields: a unit code, which picks one
 * of four switch tables, and an optional unit name.
 */
package ZenteVan;

public class UnitTypeReader extends SizeTableBase
{
	public UnitTypeReader(FlatTableView reader) throws Exception
	{
		super(reader);
	}

	@Override
	public BaseVector createVector() throws Exception
	{
		// The vector reads from the same view this reader wraps.
		return new UnitVector(view);
	}

	@Override
	protected int getTypeCode(int type) throws Exception
	{
		// The name is read before the switch, so every branch gets it, even for type 1 where it is
		// ignored.
		String unitName = readUnitName();
		switch (readUnitCode())
		{
			case 0:
				return codeForSmallUnit(type, unitName);
			case 1:
				return codeForMediumUnit(type, unitName);
			case 2:
				return codeForLargeUnit(type, unitName);
			case 3:
				return codeForLargestUnit(type, unitName);
			default:
				// Unit codes outside 0 to 3 fail with a message that includes the view.
				throw ExceptionFactory.create(new ErrorInfo2("unknown unit: " + view));
		}
	}

	public short readUnitCode() throws Exception
	{
		// An absent field gives unit code 0, which selects the small-unit table.
		int o = table.fieldOffset(4); return (o != 0) ? (short)BinaryReader.unsignedShortAt(table.bytes, o + table.position) : 0;
	}
	public String readUnitName() throws Exception
	{
		int o = table.fieldOffset(6); return (o != 0) ? table.readString(o + table.position) : null;
	}

	private int codeForLargestUnit(int type, String unitName) throws Exception
	{
		switch (type)
		{
			case 1:
				return 11;
			case 2:
				// Example: unit code 3 and type 2 give 34 when a name is present and 15 when it is
				// null.
				return unitName == null ? 15 : 34;
			case 3:
				return unitName == null ? 15 : 37;
			case 4:
				return unitName == null ? 15 : 41;
			default :
				throw unsupportedType(type);
		}
	}

	private int codeForLargeUnit(int type, String unitName) throws Exception
	{
		switch (type)
		{
			case 1:
				return 10;
			case 2:
				// Types 2 to 4 share the fallback 14 when there is no name.
				return unitName == null ? 14 : 33;
			case 3:
				return unitName == null ? 14 : 36;
			case 4:
				return unitName == null ? 14 : 40;
			default :
				throw unsupportedType(type);
		}
	}

	private int codeForMediumUnit(int type, String unitName) throws Exception
	{
		switch (type)
		{
			case 1:
				return 9;
			case 2:
				return unitName == null ? 13 : 32;
			case 3:
				return unitName == null ? 13 : 35;
			case 4:
				return unitName == null ? 13 : 39;
			default :
				throw unsupportedType(type);
		}
	}

	private int codeForSmallUnit(int type, String unitName) throws Exception
	{
		switch (type)
		{
			case 1:
				return 8;
			case 2:
				return unitName == null ? 12 : 31;
			case 3:
				// For unit code 0 and type 3 with a name, the result is 34.
				return unitName == null ? 12 : 34;
			case 4:
				return unitName == null ? 12 : 38;
			default :
				// Types other than 1 to 4 fail through unsupportedType.
				throw unsupportedType(type);
		}
	}
}
