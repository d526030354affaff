package ZenteVan;

/** The BLAKE2b-512 (BouncyCastle provider) hash. */
public class Blake2bDigest extends DigestBase
{
	public Blake2bDigest()
	{
		super("BLAKE2B-512", null);
	}
}
