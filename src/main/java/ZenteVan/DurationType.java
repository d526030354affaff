package ZenteVan;

/** Arrow MAP type: a list of non-nullable key/value structs. */
public class DurationType extends SizeTableBase
{
	public DurationType(FlatTableView view) throws Exception
	{
		super(view);
	}

	@Override
	public BaseVector createVector() throws Exception
	{
		return new MapVectorReader(view);
	}

	@Override
	protected int getTypeCode(int version) throws Exception
	{
		if (version < 1 || version > 4)
		{
			throw unsupportedVersion(version);
		}
		return 50;
	}
}
