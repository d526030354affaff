package ZenteVan;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.DataFormatException;

/**
 * A decoding stream that inflates the deflate data of the underlying stream (base of
 * GzipStream and HeaderlessInflater). The output is added to the checksum, when there is one;
 * at the end of the data the unused input goes back to the underlying stream (when it is a
 * PushbackInputStream) and the subclass reads its trailer.
 */
abstract class InflatingInputStream extends InputDecoder
{
	protected InflaterEngine inflater;
	protected Crc32 checksum = null;
	protected long storedCrc = 0;
	/** Bytes taken from the underlying stream. */
	protected long bytesConsumed = 0;
	protected byte[] buffer;
	private boolean finished = false;

	protected InflatingInputStream(InputStream input, InflaterEngine inflater, int size)
	{
		super(input);
		this.inflater = inflater;
		this.buffer = new byte[size > 0 ? size : 4096];
	}

	/** Bytes of the underlying stream used so far. */
	public long getBytesRead()
	{
		if (finished && input instanceof PushbackInputStream)
			return bytesConsumed;
		return bytesConsumed - inflater.getRemaining();
	}

	public boolean isFinished()
	{
		return finished;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (closed)
			throw new IOException("The stream is closed.");
		if (finished)
			return -1;
		if (len == 0)
			return 0;
		while (true)
		{
			int n;
			try
			{
				n = inflater.inflate(b, off, len);
			}
			catch (DataFormatException ex)
			{
				throw new As3Exception(102, "Invalid compressed data: " + ex.getMessage());
			}
			if (n > 0)
			{
				if (checksum != null)
					checksum.update(b, off, n);
				return n;
			}
			if (inflater.finished())
			{
				finished = true;
				byte[] rest = inflater.getRemainingInput();
				if (rest.length > 0 && input instanceof PushbackInputStream)
				{
					((PushbackInputStream) input).unread(rest, 0, rest.length);
					bytesConsumed -= rest.length;
				}
				if (checksum != null && !headerless)
					readTrailer();
				return -1;
			}
			if (inflater.needsDictionary())
				throw new As3Exception(102, "Invalid compressed data: a preset dictionary is needed.");
			if (nonBlocking && input.available() <= 0)
				return 0;
			int r = input.read(buffer, 0, buffer.length);
			if (r < 0)
			{
				if (allowIncomplete)
					return -1;
				throw new EOFException("Unexpected end of the compressed data.");
			}
			if (r > 0)
			{
				bytesConsumed += r;
				inflater.setInput(buffer, 0, r);
			}
		}
	}

	@Override
	public int available() throws IOException
	{
		if (closed || finished)
			return 0;
		return (!inflater.needsInput() || input.available() > 0) ? 1 : 0;
	}

	/** Reads the bytes after the deflate data (a checksum); nothing by default. */
	protected void readTrailer() throws IOException
	{
	}

	/** Reads one byte of the underlying stream. */
	protected int readByte() throws IOException
	{
		int b = input.read();
		if (b < 0)
			throw new EOFException("Unexpected end of the stream.");
		bytesConsumed++;
		return b;
	}

	/** Reads a little-endian 4-byte value of the underlying stream. */
	protected int readInt() throws IOException
	{
		return bytesToInt(readBytes(4), 0, 4);
	}

	/** Reads exactly count bytes of the underlying stream. */
	protected byte[] readBytes(int count) throws IOException
	{
		byte[] b = new byte[count];
		int done = 0;
		while (done < count)
		{
			int n = input.read(b, done, count - done);
			if (n < 0)
				throw new EOFException("Unexpected end of the stream.");
			done += n;
		}
		bytesConsumed += count;
		return b;
	}

	/** The little-endian value of count (up to 4) bytes at offset. */
	protected static int bytesToInt(byte[] b, int offset, int count)
	{
		int v = 0;
		for (int i = count - 1; i >= 0; i--)
			v = (v << 8) | (b[offset + i] & 0xff);
		return v;
	}

	@Override
	public void close() throws IOException
	{
		if (closed)
			return;
		inflater.end();
		super.close();
	}
}
