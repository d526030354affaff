package ZenteVan;

/** Arrow LARGELIST type: a list with 64-bit offsets over one child vector. */
public class TimestampType extends SizeTableBase
{
	public TimestampType(FlatTableView view) throws Exception
	{
		super(view);
	}

	@Override
	public BaseVector createVector() throws Exception
	{
		return new ContainerVectorReader(view, true);
	}

	@Override
	protected int getTypeCode(int version) throws Exception
	{
		if (version < 1 || version > 4)
		{
			throw unsupportedVersion(version);
		}
		return 53;
	}
}
