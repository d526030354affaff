package ZenteVan;

public class FlatTableReader extends FlatTableBase
{
	public FlatTableReader(int offset, byte[] b) throws Exception
	{
		super(offset, b);
	}

	public short readShort() throws Exception
	{
		int o = fieldOffset(4);
		return (o != 0)
			? (short)BinaryReader.unsignedShortAt(data, o + position) : 0;
	}

	public long readLong() throws Exception
	{
		int o = fieldOffset(10);
		return (o != 0)
			? BinaryReader.longAt(data, o + position) : 0;
	}

	public FlatTableBase readTable() throws Exception
	{
		int o = fieldOffset(8);
		return (o != 0)
			? tableAt(o) : null;
	}
}
