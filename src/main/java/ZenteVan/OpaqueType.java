package ZenteVan;

/** Arrow LARGEUTF8 type: variable-width UTF-8 strings with 64-bit offsets. */
public class OpaqueType extends SizeTableBase
{
	public OpaqueType(FlatTableView view) throws Exception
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
				return StringUtil.decode(data.data, (int) start + data.getOffset(), (int) (offsets.getLong(index + 1) - start), StringUtil.DEFAULT_CHARSET);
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
		return 52;
	}
}
