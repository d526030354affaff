package ZenteVan;

/**
 * The dictionary encoding of an Arrow schema field: the dictionary id and the integer type of its indexes.
 */
public class FlatStruct extends FlatTable
{
	public FlatStruct()
	{
	}

	/** The dictionary id. */
	public long getName() throws Exception
	{
		int offset = fieldOffset(4);
		return offset != 0 ? BinaryReader.longAt(bytes, offset + position) : 0;
	}

	/** The Int type table of the indexes, or null for the default (signed 32-bit). */
	public FlatTable getSequence() throws Exception
	{
		int offset = fieldOffset(6);
		return offset != 0 ? readTable(offset) : null;
	}
}
