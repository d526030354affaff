package ZenteVan;

import java.util.Vector;

class ProtoResponse
{
	public byte[] checksum = null;
	public ProtoHeader header = new ProtoHeader();
	public AlgorithmIdentifier stats = new AlgorithmIdentifier();
	public byte[] data = SystemConstants.EMPTY_BYTES;
	public Vector<ProtoEntry> entries = null;
	public byte[] trailer = SystemConstants.EMPTY_BYTES;

	public void readFrom(AsnReader reader)
	{
		reader.enter();
		reader.beginList();
		reader.enter();
		header.decode(reader);

		checksum = reader.readOctets();
		stats.decode(reader);
		data = reader.readRawBytes();

		if(reader.hasNext())
		{
			reader.expectTag(0xa0);
			entries = new Vector<ProtoEntry>();
      reader.beginList();

			while(reader.hasNext())
			{
				ProtoEntry entry = new ProtoEntry();
				entry.decode(reader);
				entries.add(entry);
			}

			reader.endList();
			reader.endTagged();
		}

		reader.endList();
		trailer = reader.readOctets();
	}
}
