package ZenteVan;

/**
 * Codec of the CMS EncryptedContentInfo: SEQUENCE { contentType, contentEncryptionAlgorithm,
 * encryptedContent [0] IMPLICIT OCTET STRING OPTIONAL }. The encrypted content goes to the
 * writer as it comes (or is gathered in content when none is given).
 */
class TrailerCodec extends BlockCipher2
{
	ObjectIdentifier contentType = new ObjectIdentifier();
	DerAlgorithmDecoder algorithm = new DerAlgorithmDecoder();
	CompressedDataReader encryptedContent;
	final ByteOutputBuffer content = new ByteOutputBuffer();

	public TrailerCodec()
	{
		tag = 0x30;
		encryptedContent = new CompressedDataReader((buffer, offset, count) -> content.appendBytes(buffer, offset, offset + count));
		encryptedContent.setTagged(false);
	}

	public TrailerCodec(ByteWriter writer)
	{
		tag = 0x30;
		encryptedContent = new CompressedDataReader(writer);
		encryptedContent.setTagged(false);
	}

	@Override
	protected int decodeBody(byte[] data, int pos)
	{
		pos = contentType.decode(data, pos);
		if (!contentType.complete)
			return pos;
		pos = algorithm.decode(data, pos);
		if (!algorithm.complete)
			return pos;
		if (!encryptedContent.complete && (indefiniteLength ? peekTag(data, pos) > 0 : contentRead(pos) < length))
		{
			pos = encryptedContent.decode(data, pos);
			if (!encryptedContent.complete)
				return pos;
		}
		return decodeEnd(data, pos);
	}

	@Override
	public void encode(AsnWriter writer)
	{
		AsnWriter inner = new AsnWriter();
		contentType.encode(inner);
		algorithm.encode(inner);
		inner.write(AsnBuilder.encode(0x80, content.toArray()));
		inner.wrap(tag);
		writer.write(inner.toByteArray());
	}
}
