package ZenteVan;

/** RC2, keys of 40 to 1024 bits. */
public class Rc2Cipher extends BlockCipherBase
{
	public Rc2Cipher()
	{
		algorithmName = "RC2";
		legalKeySizes = new KeySpec2[] { new KeySpec2(40, 1024, 8) };
		legalBlockSizes = new KeySpec2[] { new KeySpec2(64, 64, 0) };
		blockSize = 64;
		feedbackSize = 64;
		keySize = 128;
	}
}
