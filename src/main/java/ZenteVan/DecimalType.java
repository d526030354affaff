package ZenteVan;

/** Arrow DECIMAL type: precision, scale and bit width (128 by default). */
public class DecimalType extends SizeTableBase
{
	public DecimalType(FlatTableView view) throws Exception
	{
		super(view);
	}

	public int getPrecision() throws Exception
	{
		int offset = table.fieldOffset(4);
		return offset != 0 ? BinaryReader.intAt(table.bytes, offset + table.position) : 0;
	}

	public int getScale() throws Exception
	{
		int offset = table.fieldOffset(6);
		return offset != 0 ? BinaryReader.intAt(table.bytes, offset + table.position) : 0;
	}

	public int getBitWidth() throws Exception
	{
		int offset = table.fieldOffset(8);
		return offset != 0 ? BinaryReader.intAt(table.bytes, offset + table.position) : 128;
	}

	@Override
	public BaseVector createVector() throws Exception
	{
		return new ReversedByteReader(view, getPrecision(), getScale(), getBitWidth());
	}

	@Override
	protected int getTypeCode(int version) throws Exception
	{
		if (version < 1 || version > 4)
		{
			throw unsupportedVersion(version);
		}
		return 46;
	}
}
