/*
 * Reads a constructed element made of a header, an algorithm identifier and a bit string.
 */
package ZenteVan;

class MessageWrapper
{
	public AsnElement header = new AsnElement();
	public AlgorithmIdentifier body = new AlgorithmIdentifier();
	public byte[] bytes = SystemConstants.EMPTY_BYTES;

	public void serialize(AsnReader rdr, int tag)
	{
		rdr.beginConstructed(tag);
		header.readFrom(rdr);
		body.decode(rdr);
		bytes = rdr.readBitString();
		rdr.endConstructed();
	}
}
