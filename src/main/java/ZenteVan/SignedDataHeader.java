package ZenteVan;

/** SignedData */
class SignedDataHeader
{
	/** Version */
	public int version = 0;

	/** OBJECT IDENTIFIER */
	public String eContentType = null;

	/** AlgorithmIdentifier */
	public AlgorithmIdentifier digestAlgorithms = new AlgorithmIdentifier();

	/** [0] EXPLICIT OCTET STRING OPTIONAL */
	public byte[] content = SystemConstants.EMPTY_BYTES;

	/**
	 * Enters tag l, which the caller supplies. The content type is read only when an OBJECT
	 * IDENTIFIER comes next, and otherwise stays null.
	 */
	public void read(AsnReader reader, int l)
	{
		reader.enterTag(l);

		version = reader.readInt();

		// OBJECT IDENTIFIER tag
		if(reader.peekTag() == 6)
			eContentType = reader.readOid();

		digestAlgorithms.decode(reader);

		content = reader.readBytes();

		reader.exitTag();
	}
}
