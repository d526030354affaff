/*
 * Decodes an ASN.1 sequence of a name and an optional octet string; payload stays null when the
 * octet string is absent.
 */
package ZenteVan;

class StringBytesMessage
{
	public String name;
	public byte[] payload;

	public StringBytesMessage()
	{
		name = "";
		payload = null;
	}

	public void readFrom(AsnReader raw)
	{
		raw.beginSequence();
		name = raw.readString();
		if(raw.hasMore())
			payload = raw.readOctetString();
		raw.endSequence();
	}
}
