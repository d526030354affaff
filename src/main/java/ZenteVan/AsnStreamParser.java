package ZenteVan;

/**
 * Streaming codec of a CMS ContentInfo: SEQUENCE { contentType, content [0] EXPLICIT }. The content
 * is decoded by the codec of its type as it comes: CompositeCodec for enveloped data, the generic
 * element otherwise.
 */
class AsnStreamParser extends BlockCipher2
{
	public ObjectIdentifier contentType = new ObjectIdentifier();
	public BlockCipher2 content = null;
	private final ChainedDecoder2 wrapper = new ChainedDecoder2(0xA0);

	public AsnStreamParser()
	{
		tag = 0x30;
	}

	@Override
	protected int decodeBody(byte[] data, int pos)
	{
		pos = contentType.decode(data, pos);
		if (!contentType.complete)
			return pos;
		if (content == null)
			content = contentType.oid.equals("1.2.840.113549.1.7.3") ? new CompositeCodec() : new BlockCipher2();
		pos = wrapper.decodeWith(data, pos, content);
		if (!wrapper.complete)
			return pos;
		return decodeEnd(data, pos);
	}
}
