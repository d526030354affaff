/*
 * Reads three optional fields from a flat table by slot. Each returns 0 or null when fieldOffset
 * reports the slot as absent (offset 0).
 */
package ZenteVan;

public class FlatTableReader extends FlatTable
{
	public FlatTableReader(int offset, byte[] b) throws Exception
	{
		super(offset, b);
	}

	public short readShort() throws Exception
	{
		int o = fieldOffset(4);
		// The offset is relative to the table's position in the shared byte array.
		return (o != 0)
			? (short)BinaryReader.unsignedShortAt(bytes, o + position) : 0;
	}

	public long readLong() throws Exception
	{
		int o = fieldOffset(10);
		return (o != 0)
			? BinaryReader.longAt(bytes, o + position) : 0;
	}

	public FlatTable readTable() throws Exception
	{
		int o = fieldOffset(8);
		return (o != 0)
			? readTable(o) : null;
	}
}
