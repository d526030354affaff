package ZenteVan;

/** HmacSHA1 under a random key until one is set. */
public class HmacSha1 extends KeyedHashAlgorithm
{
	public HmacSha1()
	{
		super("HmacSHA1", null);
	}
}
