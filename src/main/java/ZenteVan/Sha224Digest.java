package ZenteVan;

/** The SHA-224 hash. */
public class Sha224Digest extends DigestBase
{
	public Sha224Digest()
	{
		super("SHA-224", null);
	}
}
