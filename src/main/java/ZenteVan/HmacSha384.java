package ZenteVan;

/** HmacSHA384 under a random key until one is set. */
public class HmacSha384 extends KeyedHashAlgorithm
{
	public HmacSha384()
	{
		super("HmacSHA384", null);
	}
}
