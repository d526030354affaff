package ZenteVan;

import java.util.Vector;

/** An X.509 Extension: SEQUENCE { extnID OBJECT IDENTIFIER, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING }. */
class Extension
{
	public String oid = "";
	public boolean critical = false;
	public byte[] value = SystemConstants.EMPTY_BYTES;

	public void decode(AsnReader reader)
	{
		reader.beginSequence();
		oid = reader.readOid();
		if (reader.peekTag() == 1)
			critical = reader.readBoolean();
		value = reader.readOctetString();
		reader.endSequence();
	}

	/** Reads Extensions ::= SEQUENCE OF Extension. */
	public static void decodeAll(AsnReader reader, Vector<Extension> extensions)
	{
		decodeAll(reader, 0x30, extensions);
	}

	/** Reads the extensions inside the next element, which has the given tag. */
	public static void decodeAll(AsnReader reader, int tag, Vector<Extension> extensions)
	{
		reader.enterTag(tag);
		while (reader.hasMore())
		{
			Extension e = new Extension();
			e.decode(reader);
			extensions.add(e);
		}
		reader.exitTag();
	}
}
