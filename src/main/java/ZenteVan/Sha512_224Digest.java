package ZenteVan;

/** The SHA-512/224 hash. */
public class Sha512_224Digest extends DigestBase
{
	public Sha512_224Digest()
	{
		super("SHA-512/224", null);
	}
}
