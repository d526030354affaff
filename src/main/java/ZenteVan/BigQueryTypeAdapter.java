/*
 * Adapts parameters and column metadata: raw parameters get small integers widened, others are
 * converted to the target type through ValueHolder.convert, and both are committed and returned;
 * the SQL type and the size and digit flags are adjusted over TypeAdapter's results.
 */
package ZenteVan;

public class BigQueryTypeAdapter extends TypeAdapter
{
	public BigQueryTypeAdapter(DataProvider dataProvider, ColumnInfo column, Block block)
	{
		super(dataProvider, column, block);
	}

	@Override
	protected QueryResult convertParameter(ParameterValue parameter, QueryResult value) throws Exception
	{
		if (parameter.isRawValue())
		{
			Object raw = value.getValue();
			
			// Widens small integer types
			int i = value.getTypeCode();
			// INT and SHORT widen to Long but BYTE only to Integer, so a Short 7 is set as Long 7.
			if (i == ValueHolder.IntegerTypes.INT.code()) {
				raw = Long.valueOf(((Integer)raw).longValue());
			} else if (i == ValueHolder.IntegerTypes.SHORT.code()) {
				raw = Long.valueOf(((Short)raw).longValue());
			} else if (i == ValueHolder.IntegerTypes.BYTE.code()) {
				raw = Integer.valueOf(((Byte)raw).intValue());
			}
			parameter.setValue(raw);
		}
		else {
			parameter.setValue(ValueHolder.convert(parameter, value, getTargetType()).getValue());
		}
		parameter.commit();
		return parameter;
	}

	@Override
	public int getSqlType() {
		// Base code -6 is reported as 4, codes 4 and 5 as -5, and any other code is returned
		// unchanged.
		int i = super.getSqlType();
		switch (i)
		{
		case -6: 
			return 4;
		case 4: case 5: 
			return -5;
		}
		return i;
	}

	@Override
	public int getColumnSize(int size, boolean flag)
	{
		// The caller's flag is ignored; the base receives false only when size is 3, and
		// getDecimalDigits follows the same rule.
		return super.getColumnSize(size, size != 3);
	}

	@Override
	public int getDecimalDigits(int size, int digits, boolean flag)
	{
		return super.getDecimalDigits(size, digits, size != 3);
	}

	@Override
	public boolean isSigned() {
		return true;
	}
}
