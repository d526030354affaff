package ZenteVan;

/** The RSA asymmetric algorithm: keys of 384 to 16384 bits, 2048 by default. */
public class RsaAlgorithm extends BufferCursor
{
	public RsaAlgorithm()
	{
		legalKeySizes = new KeySpec2[] { new KeySpec2(384, 16384, 8) };
		keySize = 2048;
	}
}
