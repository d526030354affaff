/*
 * Reads a constructed element that holds a list of records, an octet string and an optional
 * trailing bit string.
 */
package ZenteVan;

import java.util.Vector;

class MessageBuffer
{
	public Vector<AsnElement> records = new Vector<AsnElement>();
	public byte[] data = SystemConstants.EMPTY_BYTES;
	public byte[] extra = null;

	public void serialize(AsnReader rdr)
	{
		// Uses tag 48 when the caller gives none.
		serialize(rdr, 48);
	}

	public void serialize(AsnReader rdr, int tag)
	{
		rdr.beginConstructed(tag);
		AsnElement.readAll(rdr, records);
		data = rdr.readOctetString();
		// extra is read only if content remains, and otherwise stays null.
		if (rdr.hasMore())
		{
			extra = rdr.readBitString();
		}
		rdr.endConstructed();
	}
}
