package ZenteVan;

/**
 * Skips the zlib header (CMF, FLG, and the preset dictionary id when FLG says so) ahead of
 * the deflate data, the way HeaderParser skips a gzip header.
 */
class WindowedReader extends ByteWindowReader
{
	private int state = 0;

	public WindowedReader()
	{
		setRemaining(2);
	}

	@Override
	public void onBytes(byte[] b, int offset, int length)
	{
		if (state == 0 && (b[offset + 1] & 0x20) != 0)
		{
			state = 1;
			setRemaining(4);
		}
		else
		{
			state = 2;
			setRemaining(0);
		}
	}
}
