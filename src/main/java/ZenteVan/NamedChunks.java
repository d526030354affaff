/*
 * Reads and writes an ASN.1 SEQUENCE holding an object identifier, kept as text in name, followed
 * by a SET whose elements stay raw encoded bytes; toString gives the name.
 */
package ZenteVan;

import java.util.Vector;

// A name together with a set of raw encoded values
class NamedChunks
{
	public String name = "";
	public Vector<byte[]> chunks = new Vector<byte[]>();

	public void readFrom(AsnReader reader)
	{
	    reader.beginSequence();
		name = reader.readOid();
			
		reader.beginSet();

		// Elements are appended to chunks without clearing it first.
		while (reader.hasMore())
		{
			byte[] content = reader.readRawElement();
			chunks.add(content);
		}
		
		reader.endSet();
		reader.endSequence();
	}
	
	public void writeTo(AsnBuilder builder)
	{
		builder.startSequence();
		builder.writeOidText(name);
			
		builder.startSet();

		for (int i = 0; i < chunks.size(); i++)
		{
			builder.writeContent(chunks.get(i));
		}

		builder.endSet();
		builder.endSequence();
	}

	@Override
	public String toString()
	{
		return name;
	}

}
