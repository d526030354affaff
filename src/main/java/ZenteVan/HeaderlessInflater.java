package ZenteVan;

import java.io.InputStream;

/**
 * Decoding stream for deflate data: zlib-wrapped (header and Adler-32 checked by the
 * inflater), or raw with setNoWrap(true) when the header is read elsewhere.
 */
class HeaderlessInflater extends InflatingInputStream
{
	public HeaderlessInflater(InputStream input, boolean nowrap)
	{
		super(input, new InflaterEngine(nowrap), 4096);
	}

	/** Chooses raw deflate (true) or zlib (false); takes effect before the first read. */
	public void setNoWrap(boolean nowrap)
	{
		inflater.end();
		inflater = new InflaterEngine(nowrap);
	}
}
