package ZenteVan;

/** Twofish, keys of 128, 192 or 256 bits (BouncyCastle provider). */
public class TwofishCipher extends BlockCipherBase
{
	public TwofishCipher()
	{
		algorithmName = "Twofish";
		legalKeySizes = new KeySpec2[] { new KeySpec2(128, 256, 64) };
		legalBlockSizes = new KeySpec2[] { new KeySpec2(128, 128, 0) };
		blockSize = 128;
		feedbackSize = 128;
		keySize = 256;
	}
}
