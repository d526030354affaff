package ZenteVan;

/** The SHAKE256 with 512 bits of output hash. */
public class Shake256Digest extends DigestBase
{
	public Shake256Digest()
	{
		super("SHAKE256-512", null);
	}
}
