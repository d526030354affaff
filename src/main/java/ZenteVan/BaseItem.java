package ZenteVan;

/**
 * Codec of a PKCS#8 PrivateKeyInfo: SEQUENCE { version, privateKeyAlgorithm AlgorithmIdentifier,
 * privateKey OCTET STRING, ... }, kept whole; keyAlgorithm is the key's algorithm.
 */
class BaseItem extends BlockCipher2
{
	public DerAlgorithmDecoder keyAlgorithm = new DerAlgorithmDecoder();

	public BaseItem()
	{
		tag = 0x30;
	}

	@Override
	protected int decodeEnd(byte[] data, int pos)
	{
		int end = super.decodeEnd(data, pos);
		if (complete)
		{
			AsnReader r = new AsnReader(bytes);
			r.readInt();
			keyAlgorithm.decode(r.readRawElement());
		}
		return end;
	}
}
