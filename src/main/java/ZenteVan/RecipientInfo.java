package ZenteVan;

/**
 * Codec of a CMS KeyTransRecipientInfo (RFC 5652): SEQUENCE { version, rid (IssuerAndSerialNumber
 * or [0] SubjectKeyIdentifier), keyEncryptionAlgorithm, encryptedKey OCTET STRING }.
 */
class RecipientInfo extends BlockCipher2
{
	HeaderCodec2 version = new HeaderCodec2();
	BlockCipher2 subjectKeyId = new BlockCipher2();
	DerAlgorithmDecoder keyAlgorithm = new DerAlgorithmDecoder();
	AsnCodecBase encryptedKey = new AsnCodecBase();

	public RecipientInfo()
	{
		tag = 0x30;
		subjectKeyId.setTagged(false);
	}

	@Override
	protected int decodeBody(byte[] data, int pos)
	{
		pos = version.decode(data, pos);
		if (!version.complete)
			return pos;
		pos = subjectKeyId.decode(data, pos);
		if (!subjectKeyId.complete)
			return pos;
		pos = keyAlgorithm.decode(data, pos);
		if (!keyAlgorithm.complete)
			return pos;
		pos = encryptedKey.decode(data, pos);
		if (!encryptedKey.complete)
			return pos;
		return decodeEnd(data, pos);
	}

	@Override
	public void encode(AsnWriter writer)
	{
		AsnWriter inner = new AsnWriter();
		version.encode(inner);
		subjectKeyId.encode(inner);
		keyAlgorithm.encode(inner);
		encryptedKey.encode(inner);
		inner.wrap(tag);
		writer.write(inner.toByteArray());
	}
}
