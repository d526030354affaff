package ZenteVan;

/**
 * Reads values of a few bits from the bytes it is given, least significant bit first (the
 * deflate order). BitReaderInputStream refills it through a Refiller when it runs empty.
 */
class BitReader
{
	private byte[] data = new byte[0];
	private int position = 0;
	private int end = 0;
	private long bitBuffer = 0;
	private int bitCount = 0;

	/** Gives the reader more bytes (what was left unread of the earlier ones is kept). */
	public void feed(byte[] bytes, int offset, int length)
	{
		int rest = end - position;
		byte[] next = new byte[rest + length];
		System.arraycopy(data, position, next, 0, rest);
		System.arraycopy(bytes, offset, next, rest, length);
		data = next;
		position = 0;
		end = next.length;
	}

	/** True when no bit is left. */
	public boolean isEmpty()
	{
		return bitCount == 0 && position == end;
	}

	/** The next count (up to 32) bits as a value; -1 when fewer are left. */
	public int readBits(int count)
	{
		while (bitCount < count && position < end)
		{
			bitBuffer |= ((long) (data[position++] & 0xff)) << bitCount;
			bitCount += 8;
		}
		if (bitCount < count)
			return -1;
		int value = (int) (bitBuffer & ((1L << count) - 1));
		bitBuffer >>>= count;
		bitCount -= count;
		return value;
	}
}
