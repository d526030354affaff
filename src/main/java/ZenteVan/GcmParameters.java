package ZenteVan;

/** Codec of the GCM parameters (RFC 5084): SEQUENCE { aes-nonce OCTET STRING, aes-ICVlen INTEGER DEFAULT 12 }. */
class GcmParameters extends BlockCipher2
{
	public byte[] nonce = SystemConstants.EMPTY_BYTES;
	public int icvLength = 12;

	public GcmParameters()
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
			nonce = r.readOctetString();
			if (r.hasMore())
				icvLength = r.readInt();
		}
		return end;
	}
}
