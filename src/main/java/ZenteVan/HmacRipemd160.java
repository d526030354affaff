package ZenteVan;

/** HmacRIPEMD160 (BouncyCastle provider) under a random key until one is set. */
public class HmacRipemd160 extends KeyedHashAlgorithm
{
	public HmacRipemd160()
	{
		super("HmacRIPEMD160", null);
	}
}
