package ZenteVan;

/** The SHA3-512 hash. */
public class Sha3_512Digest extends DigestBase
{
	public Sha3_512Digest()
	{
		super("SHA3-512", null);
	}
}
