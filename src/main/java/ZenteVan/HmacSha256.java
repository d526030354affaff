package ZenteVan;

/** HmacSHA256 under a random key until one is set. */
public class HmacSha256 extends KeyedHashAlgorithm
{
	public HmacSha256()
	{
		super("HmacSHA256", null);
	}
}
