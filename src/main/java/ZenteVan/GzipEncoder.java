package ZenteVan;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * Compressing stream in the gzip format (RFC 1952): a 10-byte header, the deflate data, then
 * the CRC-32 and the length of the uncompressed data; with headerless on, the deflate data only.
 */
class GzipEncoder extends ChunkedEncodingStream
{
	private final CRC32 crc = new CRC32();
	private long size = 0;

	public GzipEncoder(OutputStream stream)
	{
		super(stream);
	}

	@Override
	public void write(byte[] value, int offset, int length) throws IOException
	{
		super.write(value, offset, length);
		crc.update(value, offset, length);
		size += length;
	}

	@Override
	protected void writeHeader() throws IOException
	{
		if (headerless)
			return;
		int[] header = { 0x1f, 0x8b, 8, 0, 0, 0, 0, 0, level == 9 ? 2 : (level == 1 ? 4 : 0), 255 };
		for (int b : header)
			writeByte(b);
	}

	@Override
	protected void writeFooter() throws IOException
	{
		if (headerless)
			return;
		long c = crc.getValue();
		for (int i = 0; i < 4; i++)
			writeByte((int) (c >>> (8 * i)));
		for (int i = 0; i < 4; i++)
			writeByte((int) (size >>> (8 * i)));
	}
}
