package ZenteVan;

/**
 * ECPrivateKey (RFC 5915): SEQUENCE { version 1, privateKey OCTET STRING, parameters [0] the curve
 * OID, publicKey [1] BIT STRING 04||X||Y }.
 */
class EcPrivateKeyStructure
{
	public EcKeyFields keyData = null;

	public byte[] encode()
	{
		AsnBuilder b = new AsnBuilder();
		b.beginSequence();
		b.writeInteger(1);
		b.writeOctetString(keyData.scalar);
		b.beginTag(0xA0);
		b.writeOidText(keyData.curveOid);
		b.endTag();
		if (keyData.paramB != null && keyData.paramC != null)
		{
			byte[] q = new byte[1 + keyData.paramB.length + keyData.paramC.length];
			q[0] = 4;
			System.arraycopy(keyData.paramB, 0, q, 1, keyData.paramB.length);
			System.arraycopy(keyData.paramC, 0, q, 1 + keyData.paramB.length, keyData.paramC.length);
			b.beginTag(0xA1);
			b.writeBitString(q);
			b.endTag();
		}
		b.endSequence();
		return b.getEncoded();
	}
}
