package ZenteVan;

/** The SHA3-256 hash. */
public class Sha3_256Digest extends DigestBase
{
	public Sha3_256Digest()
	{
		super("SHA3-256", null);
	}
}
