package ZenteVan;

import java.util.zip.Deflater;

/**
 * The deflater behind ChunkedEncodingStream: compresses the written bytes as raw deflate
 * (java.util.zip) into an OutputSink; flush() ends the pending data with a sync flush
 * (00 00 FF FF), finish() ends the deflate stream. Raw bytes (headers, trailers) go
 * straight to the sink.
 */
class ChunkEncoder
{
	private final OutputSink sink;
	private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
	private final byte[] buffer = new byte[8192];
	private boolean finished = false;

	public ChunkEncoder(OutputSink sink)
	{
		this.sink = sink;
	}

	/** Compression level 0-9 (-1 for the default). */
	public void setLevel(int level)
	{
		deflater.setLevel(level < 0 || level > 9 ? Deflater.DEFAULT_COMPRESSION : level);
	}

	public void write(byte[] value, int offset, int length)
	{
		deflater.setInput(value, offset, length);
		while (!deflater.needsInput())
		{
			drain(Deflater.NO_FLUSH);
		}
	}

	public void flush()
	{
		if (finished)
			return;
		int n;
		do
		{
			n = drain(Deflater.SYNC_FLUSH);
		}
		while (n == buffer.length);
	}

	public void finish()
	{
		if (finished)
			return;
		deflater.finish();
		while (!deflater.finished())
		{
			drain(Deflater.NO_FLUSH);
		}
		deflater.end();
		finished = true;
	}

	/** Writes one byte to the sink as it is. */
	public void writeRaw(int value)
	{
		sink.write(new byte[] { (byte) value }, 0, 1);
	}

	/** Writes a 32-bit code (a checksum) to the sink as it is, most significant byte first. */
	public void writeCode(int code)
	{
		sink.write(new byte[] { (byte) (code >>> 24), (byte) (code >>> 16), (byte) (code >>> 8), (byte) code }, 0, 4);
	}

	private int drain(int mode)
	{
		int n = deflater.deflate(buffer, 0, buffer.length, mode);
		if (n > 0)
			sink.write(buffer, 0, n);
		return n;
	}
}
