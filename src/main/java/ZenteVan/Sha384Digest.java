package ZenteVan;

/** The SHA-384 hash. */
public class Sha384Digest extends DigestBase
{
	public Sha384Digest()
	{
		super("SHA-384", null);
	}
}
