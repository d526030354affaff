package ZenteVan;

/** Blowfish, keys of 32 to 448 bits. */
public class BlowfishCipher extends BlockCipherBase
{
	public BlowfishCipher()
	{
		algorithmName = "Blowfish";
		legalKeySizes = new KeySpec2[] { new KeySpec2(32, 448, 8) };
		legalBlockSizes = new KeySpec2[] { new KeySpec2(64, 64, 0) };
		blockSize = 64;
		feedbackSize = 64;
		keySize = 128;
	}
}
