package ZenteVan;

/** The MD2 hash. */
public class Md2Digest extends DigestBase
{
	public Md2Digest()
	{
		super("MD2", null);
	}
}
