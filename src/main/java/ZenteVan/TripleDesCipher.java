package ZenteVan;

/** Triple DES (EDE), keys of 128 (K1 K2 K1) or 192 bits. */
public class TripleDesCipher extends BlockCipherBase
{
	public TripleDesCipher()
	{
		algorithmName = "DESede";
		legalKeySizes = new KeySpec2[] { new KeySpec2(128, 192, 64) };
		legalBlockSizes = new KeySpec2[] { new KeySpec2(64, 64, 0) };
		blockSize = 64;
		feedbackSize = 64;
		keySize = 192;
	}
}
