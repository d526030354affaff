package ZenteVan;

/**
 * The OCSP CertID (RFC 6960): SEQUENCE { hashAlgorithm AlgorithmIdentifier, issuerNameHash OCTET STRING,
 * issuerKeyHash OCTET STRING, serialNumber INTEGER }.
 */
class CertId
{
	public AlgorithmIdentifier hashAlgorithm = new AlgorithmIdentifier();
	public byte[] issuerNameHash = SystemConstants.EMPTY_BYTES;
	public byte[] issuerKeyHash = SystemConstants.EMPTY_BYTES;
	public byte[] serialNumber = SystemConstants.EMPTY_BYTES;

	public void decode(AsnReader reader)
	{
		reader.beginSequence();
		hashAlgorithm.decode(reader);
		issuerNameHash = reader.readOctetString();
		issuerKeyHash = reader.readOctetString();
		serialNumber = reader.readIntegerBytes();
		reader.endSequence();
	}
}
