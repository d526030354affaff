package ZenteVan;

/**
 * PKCS#8 OneAsymmetricKey (RFC 5958) of a raw private key: SEQUENCE { version (1 with a public key,
 * else 0), privateKeyAlgorithm, privateKey OCTET STRING (the raw key as an OCTET STRING, RFC 8410),
 * publicKey [1] IMPLICIT BIT STRING OPTIONAL }.
 */
class PrivateKeyInfoEncoder
{
	public AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	public byte[] privateKey = SystemConstants.EMPTY_BYTES;
	public byte[] publicKey = null;

	public byte[] encode()
	{
		AsnBuilder b = new AsnBuilder();
		b.beginSequence();
		b.writeInteger(publicKey != null ? 1 : 0);
		algorithm.encode(b);
		b.writeOctetString(AsnBuilder.encode(4, privateKey));
		if (publicKey != null)
		{
			byte[] bits = new byte[publicKey.length + 1];
			System.arraycopy(publicKey, 0, bits, 1, publicKey.length);
			b.writePrimitive(0x81, bits);
		}
		b.endSequence();
		return b.getEncoded();
	}
}
