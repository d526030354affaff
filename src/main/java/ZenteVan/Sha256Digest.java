package ZenteVan;

/** The SHA-256 hash. */
public class Sha256Digest extends DigestBase
{
	public Sha256Digest()
	{
		super("SHA-256", null);
	}
}
