package ZenteVan;

import java.security.PublicKey;

class EdDsaPublicKey implements PublicKey
{
	private byte[] keyBytes;
	private EdCurve params;

	public EdDsaPublicKey(byte[] keyBytes, EdCurve params)
	{
		this.params = params;
		this.keyBytes = keyBytes;
	}

	/**
	 * The size in bits comes from the raw bytes: 32 bytes gives 256, and no bytes gives 0.
	 */
	public int getKeySize()
	{
		return keyBytes == null ? 0 : keyBytes.length * 8;
	}

	@Override
	public byte[] getEncoded()
	{
		PublicKeyInfo result = new PublicKeyInfo();

		// The algorithm identifier is taken from the curve name, so params must be non-null before
		// encoding.
		result.algorithm = EdAlgorithms.forCurve(params.getName());
		result.publicKey = this.keyBytes;

		return result.encode();	
	}

	public EdCurve getParams()
	{
		return params;
	}

	public byte[] getKeyBytes()
	{
		return keyBytes;
	}

	@Override
	public String getAlgorithm()
	{
		return "EdDSA";
	}

	@Override
	public String getFormat()
	{
		return "";
	}

    /**
     * return true if the passed in key is the same as the key in this object, false otherwise.
     * 
     * @param o    the key to be checked.
     * @return true if the passed in key is the same as this one, false otherwise.
     */
    @Override
    public boolean equals(Object o)
    {
        // Equality uses the key bytes only and ignores params. hashCode hashes the same bytes to
        // stay consistent with this.
        if (!(o instanceof EdDsaPublicKey))
        {
            return false;
        }

        EdDsaPublicKey other = (EdDsaPublicKey)o;

        return ByteOutputBuffer.arrayEquals(this.getKeyBytes(), other.getKeyBytes());
    }

    @Override
    public int hashCode()
    {
        return java.util.Arrays.hashCode(this.getKeyBytes());
    }
}
