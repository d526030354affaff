package ZenteVan;

/** IDEA, 128-bit keys (BouncyCastle provider). */
public class IdeaCipher extends BlockCipherBase
{
	public IdeaCipher()
	{
		algorithmName = "IDEA";
		legalKeySizes = new KeySpec2[] { new KeySpec2(128, 128, 0) };
		legalBlockSizes = new KeySpec2[] { new KeySpec2(64, 64, 0) };
		blockSize = 64;
		feedbackSize = 64;
		keySize = 128;
	}
}
