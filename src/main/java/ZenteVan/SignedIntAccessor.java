package ZenteVan;

/** Reads the values of a signed Arrow INT vector of 8, 16, 32 or 64 bits. */
class SignedIntAccessor extends ValueAccessor
{
	private final int bitWidth;

	public SignedIntAccessor(FlatTableView field, int bitWidth)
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
				return Byte.valueOf(data.getByte(index));
			case 16:
				return Short.valueOf(data.getShort(index));
			case 32:
				return Integer.valueOf(data.getInt(index));
			case 64:
				return Long.valueOf(data.getLong(index));
			default:
				throw ExceptionFactory.create(new ErrorInfo2("Unsupported INT bit width: " + bitWidth));
		}
	}
}
