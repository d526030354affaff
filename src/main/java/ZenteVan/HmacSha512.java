package ZenteVan;

/** HmacSHA512 under a random key until one is set. */
public class HmacSha512 extends KeyedHashAlgorithm
{
	public HmacSha512()
	{
		super("HmacSHA512", null);
	}
}
