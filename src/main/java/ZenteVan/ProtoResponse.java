/*
 * Reads a sequence that holds a header element, checksum octets, an algorithm identifier, the raw
 * bytes of the next element and an optional [0]-tagged element list, followed by trailer octets.
 */
package ZenteVan;

import java.util.Vector;

class ProtoResponse
{
	public byte[] checksum = null;
	public AsnElement header = new AsnElement();
	public AlgorithmIdentifier stats = new AlgorithmIdentifier();
	public byte[] data = SystemConstants.EMPTY_BYTES;
	public Vector<AsnElement> entries = null;
	public byte[] trailer = SystemConstants.EMPTY_BYTES;

	public void readFrom(AsnReader reader)
	{
		reader.enter();
		reader.beginList();
		reader.enter();
		header.readFrom(reader);

		checksum = reader.readOctets();
		stats.decode(reader);
		data = reader.readRawElement();

		// entries stays null, not empty, when the optional list is absent.
		if(reader.hasNext())
		{
			reader.expectTag(0xa0);
			entries = new Vector<AsnElement>();
      reader.beginList();

			while(reader.hasNext())
			{
				AsnElement entry = new AsnElement();
				entry.readFrom(reader);
				entries.add(entry);
			}

			reader.endList();
			reader.endTagged();
		}

		reader.endList();
		trailer = reader.readOctets();
	}
}
