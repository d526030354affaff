package ZenteVan;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Adler32;

/**
 * Compressing stream in the zlib format (RFC 1950): a 2-byte header, the deflate data, then
 * the Adler-32 of the uncompressed data; with headerless on, the deflate data only.
 */
class HeaderlessDeflater extends ChunkedEncodingStream
{
	private final Adler32 adler = new Adler32();

	public HeaderlessDeflater(OutputStream stream)
	{
		super(stream);
	}

	@Override
	public void write(byte[] value, int offset, int length) throws IOException
	{
		super.write(value, offset, length);
		adler.update(value, offset, length);
	}

	@Override
	protected void writeHeader() throws IOException
	{
		if (headerless)
			return;
		int flevel = level < 0 || level == 6 ? 2 : (level < 2 ? 0 : (level < 6 ? 1 : 3));
		int cmf = 0x78;
		int flg = flevel << 6;
		flg += 31 - ((cmf << 8) + flg) % 31;
		writeByte(cmf);
		writeByte(flg);
	}

	@Override
	protected void writeFooter() throws IOException
	{
		if (headerless)
			return;
		writeCode((int) adler.getValue());
	}
}
