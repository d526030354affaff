package ZenteVan;

/** RC4 (ARCFOUR) stream cipher, keys of 40 to 2048 bits; no IV. */
public class Rc4Cipher extends BlockCipherBase
{
	public Rc4Cipher()
	{
		algorithmName = "ARCFOUR";
		legalKeySizes = new KeySpec2[] { new KeySpec2(40, 2048, 8) };
		legalBlockSizes = new KeySpec2[] { new KeySpec2(8, 8, 0) };
		blockSize = 8;
		feedbackSize = 8;
		keySize = 128;
	}
}
