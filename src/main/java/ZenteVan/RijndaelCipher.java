package ZenteVan;

/** Rijndael with 128-bit blocks (AES), keys of 128, 192 or 256 bits. */
public class RijndaelCipher extends BlockCipherBase
{
	public RijndaelCipher()
	{
		algorithmName = "AES";
		legalKeySizes = new KeySpec2[] { new KeySpec2(128, 256, 64) };
		legalBlockSizes = new KeySpec2[] { new KeySpec2(128, 128, 0) };
		blockSize = 128;
		feedbackSize = 128;
		keySize = 256;
	}
}
