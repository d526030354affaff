package ZenteVan;

/** The SHA-512/256 hash. */
public class Sha512_256Digest extends DigestBase
{
	public Sha512_256Digest()
	{
		super("SHA-512/256", null);
	}
}
