package ZenteVan;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the decoding input streams (GzipStream, HeaderlessInflater): passes the bytes of the
 * underlying stream through unchanged, and holds the options the decoders share.
 */
class InputDecoder extends InputStream
{
	protected InputStream input;
	protected boolean closed = false;
	protected boolean closeUnderlying = true;
	/** No header or trailer around the data. */
	protected boolean headerless = false;
	/** The end of the input before the end of the data is not an error (more may come later). */
	protected boolean allowIncomplete = false;
	/** A read with no input at hand returns 0 instead of waiting. */
	protected boolean nonBlocking = false;

	public InputDecoder(InputStream input)
	{
		this.input = input;
	}

	public void setHeaderless(boolean headerless)
	{
		this.headerless = headerless;
	}

	public void setAllowIncomplete(boolean allowIncomplete)
	{
		this.allowIncomplete = allowIncomplete;
	}

	public void setNonBlocking(boolean nonBlocking)
	{
		this.nonBlocking = nonBlocking;
	}

	public void setCloseUnderlying(boolean closeUnderlying)
	{
		this.closeUnderlying = closeUnderlying;
	}

	@Override
	public int read() throws IOException
	{
		byte[] b = new byte[1];
		int n;
		while ((n = read(b, 0, 1)) == 0)
		{
			if (nonBlocking)
				return -1;
		}
		return n < 0 ? -1 : b[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (closed)
			throw new IOException("The stream is closed.");
		if (nonBlocking && input.available() <= 0)
			return 0;
		return input.read(b, off, len);
	}

	@Override
	public int available() throws IOException
	{
		return closed ? 0 : input.available();
	}

	@Override
	public void close() throws IOException
	{
		if (closed)
			return;
		if (closeUnderlying)
			input.close();
		closed = true;
	}
}
