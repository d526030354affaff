package ZenteVan;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Checksum;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

/**
 * The BZip2 compressing stream of the 7z BZip2 coder (StreamCompressor): org.apache.commons:
 * commons-compress's BZip2CompressorOutputStream with the given block size (1-9, in 100k).
 * A checksum, when given, is updated with the uncompressed bytes.
 */
class DeflateOutputStream extends OutputStream
{
	private final BZip2CompressorOutputStream out;
	private final Checksum checksum;

	public DeflateOutputStream(OutputStream out, int blockSize, Checksum checksum) throws IOException
	{
		this.out = new BZip2CompressorOutputStream(out, Math.max(1, Math.min(9, blockSize)));
		this.checksum = checksum;
	}

	@Override
	public void write(int b) throws IOException
	{
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
		if (checksum != null)
			checksum.update(b, off, len);
	}

	/** Writes the last block and the stream trailer; the underlying stream stays open. */
	public void finish() throws IOException
	{
		out.finish();
	}

	@Override
	public void flush() throws IOException
	{
		out.flush();
	}

	@Override
	public void close() throws IOException
	{
		out.close();
	}
}
