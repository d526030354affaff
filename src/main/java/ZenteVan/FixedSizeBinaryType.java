package ZenteVan;

/** Arrow FIXEDSIZEBINARY type: values of byteWidth bytes each. */
public class FixedSizeBinaryType extends SizeTableBase
{
	public FixedSizeBinaryType(FlatTableView view) throws Exception
	{
		super(view);
	}

	public int getByteWidth() throws Exception
	{
		int offset = table.fieldOffset(4);
		return offset != 0 ? BinaryReader.intAt(table.bytes, offset + table.position) : 0;
	}

	@Override
	public BaseVector createVector() throws Exception
	{
		return new CachedFixedField(view);
	}

	@Override
	protected int getTypeCode(int version) throws Exception
	{
		if (version < 1 || version > 4)
		{
			throw unsupportedVersion(version);
		}
		return 49;
	}
}
