package ZenteVan;

/** HmacMD5 under a random key until one is set. */
public class HmacMd5 extends KeyedHashAlgorithm
{
	public HmacMd5()
	{
		super("HmacMD5", null);
	}
}
