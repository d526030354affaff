package ZenteVan;

/** Arrow BINARY type: variable-width byte values with 32-bit offsets. */
public class ColumnTypeMapper extends SizeTableBase
{
	public ColumnTypeMapper(FlatTableView view) throws Exception
	{
		super(view);
	}

	@Override
	public BaseVector createVector() throws Exception
	{
		return new VariableWidthVector(view)
		{
			@Override
			public Object getValue(int index) throws Exception
			{
				if (isNull(index))
				{
					return null;
				}
				int start = offsets.getInt(index);
				return data.getBytes(start, offsets.getInt(index + 1) - start);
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
		return 45;
	}
}
