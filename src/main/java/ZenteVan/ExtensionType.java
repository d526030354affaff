package ZenteVan;

/** Arrow LARGEBINARY type: variable-width byte values with 64-bit offsets. */
public class ExtensionType extends SizeTableBase
{
	public ExtensionType(FlatTableView view) throws Exception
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
				long start = offsets.getLong(index);
				return data.getBytes((int) start, (int) (offsets.getLong(index + 1) - start));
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
		return 51;
	}
}
