/*
 * Table type whose vectors are StructColumnReaders over the view; getTypeCode maps codes 1 to 4 to
 * fixed extended codes and rejects every other code through unsupportedType.
 */
package ZenteVan;

public class StructType extends SizeTableBase
{
	public StructType(FlatTableView v) throws Exception
	{
		super(v);
	}

	@Override
	public BaseVector createVector() throws Exception
	{
		return new StructColumnReader(view);
	}

	@Override
	protected int getTypeCode(int c) throws Exception
	{
		int extType = 0;
		switch(c)
		{
		case 1:
			extType = 18;
			break;

		case 2:
			extType = 22;
			break;

		case 3:
			extType = 23;
			break;

		case 4:
			extType = 25;
			break;

		default:
			throw unsupportedType(c);
		}
		return extType;
	}
}
