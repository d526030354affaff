package ZenteVan;

/** The SHA-1 hash. */
public class Sha1Digest extends DigestBase
{
	public Sha1Digest()
	{
		super("SHA-1", null);
	}
}
