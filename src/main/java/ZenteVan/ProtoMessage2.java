/*
 * Decodes one tagged structure in a fixed order: a version integer, a header under context tag
 * [0], payload octets under [1], an algorithm identifier, then a list of elements appended to
 * entries until the list runs out.
 */
package ZenteVan;

import java.util.Vector;

class ProtoMessage2
{
	public int version = 3;
	public TaggedValue header = new TaggedValue();
	public byte[] payload = null;
	public AlgorithmIdentifier stats = new AlgorithmIdentifier();
	public Vector<AsnElement> entries = new Vector<AsnElement> ();

	public void readFrom(AsnReader reader, int type)
	{
		reader.expectTag(type);
		version = reader.readInt();
		reader.expectTag(160);
		header.decode(reader);
		reader.endTagged();
		reader.expectTag(161);
		payload = reader.readBytes();
		reader.endTagged();
		stats.decode(reader);

		reader.beginList();
		while(reader.hasNext())
		{
			AsnElement record = new AsnElement();
			record.readFrom(reader);
			entries.add(record);
		}
		reader.endList();
		reader.endTagged();
	}
}
