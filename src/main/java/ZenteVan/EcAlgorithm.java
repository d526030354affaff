package ZenteVan;

/** The elliptic-curve algorithms (ECDSA, ECDH, EdDSA): the sizes of the supported curves, P-256 by default. */
public class EcAlgorithm extends BufferCursor
{
	public EcAlgorithm()
	{
		legalKeySizes = new KeySpec2[] { new KeySpec2(255, 256, 1), new KeySpec2(384, 384, 0), new KeySpec2(448, 448, 0), new KeySpec2(521, 521, 0) };
		keySize = 256;
	}
}
