package ZenteVan;

/** The SHAKE128 with 256 bits of output hash. */
public class Shake128Digest extends DigestBase
{
	public Shake128Digest()
	{
		super("SHAKE128-256", null);
	}
}
