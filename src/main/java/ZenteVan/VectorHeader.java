package ZenteVan;

/**
 * A field node of an Arrow record batch: the number of values of a field and how many of them are null.
 */
public class VectorHeader
{
	private final long capacity;
	private final long nullCount;

	/**
	 * Reads the node at {@code offset}; metadata version 1 stores 32-bit counts, later versions 64-bit.
	 */
	public VectorHeader(int offset, byte[] data, int version) throws Exception
	{
		if (version == 1)
		{
			capacity = BinaryReader.intAt(data, offset);
			nullCount = BinaryReader.intAt(data, offset + 4);
		}
		else
		{
			capacity = BinaryReader.longAt(data, offset);
			nullCount = BinaryReader.longAt(data, offset + 8);
		}
	}

	/** Number of values. */
	public long getCapacity()
	{
		return capacity;
	}

	/** Number of null values. */
	public long getRowCount()
	{
		return nullCount;
	}
}
