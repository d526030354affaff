package ZenteVan;

import java.util.List;

/** Arrow NULL type: a column without buffers whose values are all null. */
public class NullType extends SizeTableBase
{
	public NullType(FlatTableView view) throws Exception
	{
		super(view);
	}

	@Override
	public BaseVector createVector() throws Exception
	{
		return new BaseVector(view)
		{
			@Override
			public Object getValue(int index)
			{
				return null;
			}

			@Override
			public void setColumns(List<FlatTableView> columns) throws Exception
			{
				if (columns.size() > 0)
				{
					throw ExceptionFactory.create(new ErrorInfo2("null type vector can not have children"));
				}
			}

			@Override
			public List<BaseVector> getChildren()
			{
				return null;
			}
		};
	}

	@Override
	protected int getTypeCode(int version) throws Exception
	{
		switch (version)
		{
			case 1:
			case 2:
			case 3:
			case 4:
				return 0;
			default:
				throw unsupportedVersion(version);
		}
	}
}
