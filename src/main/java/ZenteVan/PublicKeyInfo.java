package ZenteVan;

/** SubjectPublicKeyInfo (RFC 5280): SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }. */
class PublicKeyInfo
{
	public AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	public byte[] publicKey = SystemConstants.EMPTY_BYTES;

	public byte[] encode()
	{
		AsnBuilder b = new AsnBuilder();
		b.beginSequence();
		algorithm.encode(b);
		b.writeBitString(publicKey);
		b.endSequence();
		return b.getEncoded();
	}
}
