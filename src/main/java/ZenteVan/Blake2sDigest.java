package ZenteVan;

/** The BLAKE2s-256 (BouncyCastle provider) hash. */
public class Blake2sDigest extends DigestBase
{
	public Blake2sDigest()
	{
		super("BLAKE2S-256", null);
	}
}
