package ZenteVan;

/** The SHA3-224 hash. */
public class Sha3_224Digest extends DigestBase
{
	public Sha3_224Digest()
	{
		super("SHA3-224", null);
	}
}
