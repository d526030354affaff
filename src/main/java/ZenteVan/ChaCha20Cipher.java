package ZenteVan;

/** ChaCha20 stream cipher (RFC 8439): 256-bit key, the IV is the 96-bit nonce. */
public class ChaCha20Cipher extends BlockCipherBase
{
	public ChaCha20Cipher()
	{
		algorithmName = "ChaCha20";
		legalKeySizes = new KeySpec2[] { new KeySpec2(256, 256, 0) };
		legalBlockSizes = new KeySpec2[] { new KeySpec2(96, 96, 0) };
		blockSize = 96;
		feedbackSize = 96;
		keySize = 256;
	}
}
