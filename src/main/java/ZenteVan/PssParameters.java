package ZenteVan;

/** Codec of the RSASSA-PSS-params (RFC 8017): hashAlgorithm [0], maskGenAlgorithm [1], saltLength [2], trailerField [3], kept whole. */
class PssParameters extends BlockCipher2
{
	public PssParameters()
	{
		tag = 0x30;
	}
}
