package ZenteVan;

/** HmacSHA224 under a random key until one is set. */
public class HmacSha224 extends KeyedHashAlgorithm
{
	public HmacSha224()
	{
		super("HmacSHA224", null);
	}
}
