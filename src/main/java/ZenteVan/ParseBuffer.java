package ZenteVan;

import java.nio.charset.StandardCharsets;

/**
 * The bytes of Avro binary encoded data being parsed and the read position: zig-zag varint
 * int/long, little-endian float/double, length-prefixed bytes and strings.
 */
public class ParseBuffer
{
	private final byte[] data;
	private int position;
	private final int limit;

	public ParseBuffer(byte[] data, int offset, int length)
	{
		this.data = data;
		this.position = offset;
		this.limit = offset + length;
	}

	public boolean hasMore()
	{
		return position < limit;
	}

	private SqlException truncated()
	{
		return ExceptionFactory.create(new ErrorInfo2("Unexpected end of Avro data at offset " + position + "."));
	}

	private int readByte() throws SqlException
	{
		if (position >= limit)
		{
			throw truncated();
		}
		return data[position++] & 0xFF;
	}

	/** A zig-zag encoded variable-length long (Avro int and long). */
	public long readLong() throws SqlException
	{
		long value = 0;
		int shift = 0;
		int b;
		do
		{
			if (shift > 63)
			{
				throw ExceptionFactory.create(new ErrorInfo2("Invalid Avro varint at offset " + position + "."));
			}
			b = readByte();
			value |= (long) (b & 0x7F) << shift;
			shift += 7;
		}
		while ((b & 0x80) != 0);
		return (value >>> 1) ^ -(value & 1);
	}

	public boolean readBoolean() throws SqlException
	{
		return readByte() != 0;
	}

	public float readFloat() throws SqlException
	{
		int bits = readByte() | (readByte() << 8) | (readByte() << 16) | (readByte() << 24);
		return Float.intBitsToFloat(bits);
	}

	public double readDouble() throws SqlException
	{
		long bits = 0;
		for (int i = 0; i < 8; i++)
		{
			bits |= (long) readByte() << (8 * i);
		}
		return Double.longBitsToDouble(bits);
	}

	/** count raw bytes (Avro fixed). */
	public byte[] readFixed(int count) throws SqlException
	{
		if (count < 0 || position + count > limit)
		{
			throw truncated();
		}
		byte[] value = new byte[count];
		System.arraycopy(data, position, value, 0, count);
		position += count;
		return value;
	}

	/** A long length, then that many bytes. */
	public byte[] readBytes() throws SqlException
	{
		return readFixed((int) readLong());
	}

	public String readString() throws SqlException
	{
		int length = (int) readLong();
		if (length < 0 || position + length > limit)
		{
			throw truncated();
		}
		String value = new String(data, position, length, StandardCharsets.UTF_8);
		position += length;
		return value;
	}
}
