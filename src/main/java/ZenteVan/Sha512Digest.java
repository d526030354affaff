package ZenteVan;

/** The SHA-512 hash. */
public class Sha512Digest extends DigestBase
{
	public Sha512Digest()
	{
		super("SHA-512", null);
	}
}
