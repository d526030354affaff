package ZenteVan;

/** Arrow FLOATINGPOINT type: precision 0 HALF, 1 SINGLE, 2 DOUBLE. */
public class FloatingPointType extends SizeTableBase
{
	public FloatingPointType(FlatTableView view) throws Exception
	{
		super(view);
	}

	public short getPrecision() throws Exception
	{
		int offset = table.fieldOffset(4);
		return offset != 0 ? (short) BinaryReader.unsignedShortAt(table.bytes, offset + table.position) : 0;
	}

	@Override
	public BaseVector createVector() throws Exception
	{
		final short precision = getPrecision();
		return new FixedFieldBase(view)
		{
			@Override
			public Object readValue(int index) throws Exception
			{
				switch (precision)
				{
					case 0:
						return Float.valueOf(halfToFloat(data.getShort(index)));
					case 1:
						return Float.valueOf(data.getFloat(index));
					case 2:
						return Double.valueOf(data.getDouble(index));
					default:
						throw ExceptionFactory.create(new ErrorInfo2("Unsupported Precision: " + precision));
				}
			}
		};
	}

	/** IEEE 754 half precision (1 sign, 5 exponent, 10 fraction bits) to float. */
	private static float halfToFloat(short half)
	{
		int sign = (half >> 15) & 1;
		int exponent = (half >> 10) & 0x1F;
		int fraction = half & 0x3FF;
		float value;
		if (exponent == 0)
		{
			value = (float) (fraction * Math.pow(2, -24));
		}
		else if (exponent == 0x1F)
		{
			value = fraction == 0 ? Float.POSITIVE_INFINITY : Float.NaN;
		}
		else
		{
			value = (float) ((1024 + fraction) * Math.pow(2, exponent - 25));
		}
		return sign == 1 ? -value : value;
	}

	@Override
	protected int getTypeCode(int version) throws Exception
	{
		if (version < 1 || version > 4)
		{
			throw unsupportedVersion(version);
		}
		return 42 + getPrecision();
	}
}
