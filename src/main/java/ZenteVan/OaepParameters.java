package ZenteVan;

/** Codec of the RSAES-OAEP-params (RFC 8017): hashAlgorithm [0], maskGenAlgorithm [1], pSourceAlgorithm [2], kept whole. */
class OaepParameters extends BlockCipher2
{
	public OaepParameters()
	{
		tag = 0x30;
	}
}
