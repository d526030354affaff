package ZenteVan;

import java.io.UnsupportedEncodingException;

/**
 * Engine of a BufferedCodec: a byte buffer that strings are read from.
 * Mode 0 reads a string up to a NUL byte, mode 1 reads a fixed-width field of
 * <code>limit</code> bytes (trailing NULs and spaces dropped). Limit caps the bytes
 * one read takes (0: no cap). Strict makes a read past the end of the data an error.
 */
public class CodecEngine
{
	/** Set while the owner assigns the default values */
	public boolean initializing = false;

	private Codec events;
	private Object owner;

	private boolean strict = false;
	private int mode = 0;
	private int level = 100;
	private int position = 0;
	private int limit = 16;
	private byte[] data = new byte[0];

	public CodecEngine(Codec events, Object owner)
	{
		this.events = events;
		this.owner = owner;
	}

	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	public void setMode(int mode)
	{
		if (mode != 0 && mode != 1)
			throw new DriverException(201, "Invalid value for Mode: " + mode + ".");
		this.mode = mode;
	}

	public void setLevel(int level)
	{
		if (level < 0 || level > 100)
			throw new DriverException(201, "Invalid value for Level: " + level + ".");
		this.level = level;
	}

	public void setPosition(int position)
	{
		if (position < 0 || position > data.length)
			throw new DriverException(201, "Position " + position + " is outside the data.");
		this.position = position;
	}

	public void setLimit(int limit)
	{
		if (limit < 0)
			throw new DriverException(201, "Invalid value for Limit: " + limit + ".");
		this.limit = limit;
	}

	public void setData(byte[] data)
	{
		this.data = (data == null) ? new byte[0] : data;
		this.position = 0;
	}

	/** Returns the bytes not read yet. */
	public byte[] getBytes()
	{
		byte[] rest = new byte[data.length - position];
		System.arraycopy(data, position, rest, 0, rest.length);
		return rest;
	}

	/** Reads the next string at the current position and moves past it. */
	public String readString(String charset)
	{
		int available = data.length - position;
		int start = position;
		int end;
		int next;
		if (mode == 0)
		{
			int stop = (limit > 0 && limit < available) ? start + limit : data.length;
			end = start;
			while (end < stop && data[end] != 0)
				end++;
			if (end < data.length && data[end] == 0)
				next = end + 1; // move past the terminating NUL
			else if (end == data.length && strict)
				throw new DriverException(202, "The string at position " + start + " has no terminating NUL.");
			else
				next = end;
		}
		else
		{
			int width = (limit > 0) ? limit : available;
			if (width > available)
			{
				if (strict)
					throw new DriverException(202, "Not enough data: " + width + " bytes wanted, " + available + " left.");
				width = available;
			}
			next = start + width;
			end = next;
			while (end > start && (data[end - 1] == 0 || data[end - 1] == ' '))
				end--;
		}

		String result;
		try
		{
			result = new String(data, start, end - start, (charset == null || charset.length() == 0) ? "UTF-8" : charset);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new DriverException(203, "Unsupported charset: " + charset + ".");
		}
		position = next;
		return result;
	}

	/** Clears the data and restores the default values. */
	public void reset()
	{
		strict = false;
		mode = 0;
		level = 100;
		position = 0;
		limit = 16;
		data = new byte[0];
	}
}
