package ZenteVan;

/** The RIPEMD-160 (BouncyCastle provider) hash. */
public class Ripemd160Digest extends DigestBase
{
	public Ripemd160Digest()
	{
		super("RIPEMD160", null);
	}
}
