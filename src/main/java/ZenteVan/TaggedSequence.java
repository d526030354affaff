package ZenteVan;

import java.util.Vector;

/** The CMS IssuerAndSerialNumber: SEQUENCE { issuer Name (SEQUENCE OF RDN), serialNumber INTEGER }. */
class TaggedSequence
{
	public Vector<EntryList> issuer = new Vector<EntryList>();
	public byte[] serialNumber = SystemConstants.EMPTY_BYTES;

	public void decode(AsnReader reader)
	{
		reader.beginSequence();
		reader.beginSequence();
		while (reader.hasMore())
		{
			EntryList rdn = new EntryList();
			rdn.read(reader);
			issuer.add(rdn);
		}
		reader.endSequence();
		serialNumber = reader.readIntegerBytes();
		reader.endSequence();
	}
}
