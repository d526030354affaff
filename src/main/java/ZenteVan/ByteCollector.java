package ZenteVan;

/**
 * A ByteSink that keeps all the bytes written to it, for reading back as one buffer (getResult).
 */
public class ByteCollector implements ByteSink
{
	private final ByteStringBuilder result = new ByteStringBuilder();

	public void write(byte[] chunk, int offset, int length)
	{
		try
		{
			result.appendBytes(chunk, offset, offset + length);
		}
		catch (SqlException e)
		{
			throw new RuntimeWrapper(e);
		}
	}

	public void flush()
	{
	}

	/** The bytes written so far. */
	public ByteStringBuilder getResult()
	{
		return result;
	}
}
