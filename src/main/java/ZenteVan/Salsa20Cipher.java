package ZenteVan;

/** Salsa20 stream cipher, keys of 128 or 256 bits, 64-bit IV (BouncyCastle provider). */
public class Salsa20Cipher extends BlockCipherBase
{
	public Salsa20Cipher()
	{
		algorithmName = "Salsa20";
		legalKeySizes = new KeySpec2[] { new KeySpec2(128, 256, 128) };
		legalBlockSizes = new KeySpec2[] { new KeySpec2(64, 64, 0) };
		blockSize = 64;
		feedbackSize = 64;
		keySize = 256;
	}
}
