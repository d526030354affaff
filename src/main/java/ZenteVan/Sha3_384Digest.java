package ZenteVan;

/** The SHA3-384 hash. */
public class Sha3_384Digest extends DigestBase
{
	public Sha3_384Digest()
	{
		super("SHA3-384", null);
	}
}
