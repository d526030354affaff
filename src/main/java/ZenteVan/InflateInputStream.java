package ZenteVan;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * The BZip2 decompressing stream of the 7z BZip2 coder (StreamCompressor): start() reads the
 * stream header (org.apache.commons:commons-compress's BZip2CompressorInputStream), then
 * read() returns the uncompressed bytes.
 */
class InflateInputStream
{
	private final InputStream source;
	private BZip2CompressorInputStream in;

	public InflateInputStream(InputStream source)
	{
		this.source = source;
	}

	public void start()
	{
		try
		{
			in = new BZip2CompressorInputStream(source, true);
		}
		catch (IOException ex)
		{
			throw new DriverException(ex, "The BZip2 header is invalid.");
		}
	}

	/** Reads up to len bytes; -1 at the end of the data. */
	public int read(byte[] b, int off, int len)
	{
		if (in == null)
			start();
		try
		{
			return in.read(b, off, len);
		}
		catch (IOException ex)
		{
			throw new DriverException(ex);
		}
	}

	public void close()
	{
		try
		{
			if (in != null)
				in.close();
			else
				source.close();
		}
		catch (IOException ex)
		{
			throw new DriverException(ex);
		}
	}
}
