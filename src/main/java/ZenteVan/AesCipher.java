package ZenteVan;

/** AES (Rijndael with 128-bit blocks), keys of 128, 192 or 256 bits. */
public class AesCipher extends BlockCipherBase
{
	public AesCipher()
	{
		algorithmName = "AES";
		legalKeySizes = new KeySpec2[] { new KeySpec2(128, 256, 64) };
		legalBlockSizes = new KeySpec2[] { new KeySpec2(128, 128, 0) };
		blockSize = 128;
		feedbackSize = 128;
		keySize = 256;
	}
}
