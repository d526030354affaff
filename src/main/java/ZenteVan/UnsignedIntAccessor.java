package ZenteVan;

import java.math.BigInteger;

/** Reads the values of an unsigned Arrow INT vector of 8, 16, 32 or 64 bits. */
class UnsignedIntAccessor extends ValueAccessor
{
	private final int bitWidth;

	public UnsignedIntAccessor(FlatTableView field, int bitWidth)
	{
		super(field);
		this.bitWidth = bitWidth;
	}

	@Override
	public Object readValue(int index) throws Exception
	{
		switch (bitWidth)
		{
			case 8:
				return Integer.valueOf(data.getByte(index) & 0xFF);
			case 16:
				return Integer.valueOf(data.getShort(index) & 0xFFFF);
			case 32:
				return Long.valueOf(data.getInt(index) & 0xFFFFFFFFL);
			case 64:
				long value = data.getLong(index);
				return value >= 0 ? (Object) Long.valueOf(value) : new BigInteger(Long.toUnsignedString(value));
			default:
				throw ExceptionFactory.create(new ErrorInfo2("Unsupported INT bit width: " + bitWidth));
		}
	}
}
