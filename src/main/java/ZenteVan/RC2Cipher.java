package ZenteVan;

/**
 * Codec of the RC2-CBC parameters (RFC 2268): SEQUENCE { rc2ParameterVersion INTEGER OPTIONAL,
 * iv OCTET STRING }; the version gives the effective key size.
 */
class RC2Cipher extends BlockCipher2
{
	public int version = -1;
	public byte[] iv = SystemConstants.EMPTY_BYTES;

	public RC2Cipher()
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
			if (r.peekTag() == 2)
				version = r.readInt();
			iv = r.readOctetString();
		}
		return end;
	}

	/** The effective key size in bits. */
	public int getKeySize()
	{
		switch (version)
		{
			case -1: return 32;
			case 160: return 40;
			case 52: return 56;
			case 120: return 64;
			case 58: return 128;
			default: return version >= 256 ? version : 32;
		}
	}
}
