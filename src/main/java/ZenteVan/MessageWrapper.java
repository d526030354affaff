package ZenteVan;

class MessageWrapper
{
	public MessageHeader header = new MessageHeader();
	public AlgorithmIdentifier body = new AlgorithmIdentifier();
	public byte[] bytes = SystemConstants.EMPTY_BYTES;

	public void serialize(AsnReader rdr, int tag)
	{
		rdr.beginConstructed(tag);
		header.read(rdr);
		body.decode(rdr);
		bytes = rdr.readBitString();
		rdr.endConstructed();
	}
}
