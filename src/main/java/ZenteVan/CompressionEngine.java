package ZenteVan;

/**
 * Bit output buffer of a compressing stream (InflaterStream): bits are added least significant
 * first, as deflate packs them; whole bytes are drained to the caller.
 */
class CompressionEngine
{
	private byte[] data = new byte[1024];
	private int start = 0;
	private int end = 0;
	private int bitBuffer = 0;
	/** Bits waiting in the bit buffer (less than 8 after each write). */
	int pending = 0;

	public void reset()
	{
		start = 0;
		end = 0;
		bitBuffer = 0;
		pending = 0;
	}

	/** Adds the low count bits (up to 16) of value. */
	public void writeBits(int value, int count)
	{
		bitBuffer |= (value & ((1 << count) - 1)) << pending;
		pending += count;
		while (pending >= 8)
		{
			putByte(bitBuffer & 0xff);
			bitBuffer >>>= 8;
			pending -= 8;
		}
	}

	/** Pads the pending bits with zeros up to a whole byte. */
	public void alignToByte()
	{
		if (pending > 0)
		{
			putByte(bitBuffer & 0xff);
			bitBuffer = 0;
			pending = 0;
		}
	}

	/** True when no whole byte is waiting. */
	public boolean isEmpty()
	{
		return start == end;
	}

	/** Copies up to len waiting bytes into buf; returns the count. */
	public int drain(byte[] buf, int offset, int len)
	{
		int n = Math.min(len, end - start);
		System.arraycopy(data, start, buf, offset, n);
		start += n;
		if (start == end)
		{
			start = 0;
			end = 0;
		}
		return n;
	}

	private void putByte(int b)
	{
		if (end == data.length)
		{
			if (start > 0)
			{
				System.arraycopy(data, start, data, 0, end - start);
				end -= start;
				start = 0;
			}
			else
			{
				byte[] bigger = new byte[data.length * 2];
				System.arraycopy(data, 0, bigger, 0, end);
				data = bigger;
			}
		}
		data[end++] = (byte) b;
	}
}
