package ZenteVan;

/** The MD4 (BouncyCastle provider) hash. */
public class Md4Digest extends DigestBase
{
	public Md4Digest()
	{
		super("MD4", null);
	}
}
