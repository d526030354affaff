package ZenteVan;

/** ChaCha20-Poly1305 (RFC 8439): 256-bit key, 128-bit tag, 96-bit nonce. The associated data goes into both directions. */
public class ChaCha20Poly1305Cipher extends AeadCipher
{
	public ChaCha20Poly1305Cipher() throws DriverException2
	{
		legalKeySizes = new KeySpec2[] { new KeySpec2(256, 256, 0) };
		legalBlockSizes = new KeySpec2[] { new KeySpec2(128, 128, 0) };
		blockSize = 128;
		keySize = 256;
		validTagLengthRanges = new KeySpec2[] { new KeySpec2(128, 128, 8) };
		setTagLength(128);
	}

	@Override
	public AeadTransform createEncryptor(byte[] rgbKey, byte[] rgbIV, byte[] rgbNonce) throws DriverException2
	{
		return CryptoEngine.aead("chacha20-poly1305", rgbKey, rgbNonce.length > 0 ? rgbNonce : rgbIV, getTagLength() / 8, false, associatedData);
	}

	@Override
	public AeadTransform createEncryptorWithTag(byte[] rgbKey, byte[] rgbIV, byte[] rgbNonce, byte[] rgbAad) throws DriverException2
	{
		return CryptoEngine.aead("chacha20-poly1305", rgbKey, rgbNonce.length > 0 ? rgbNonce : rgbIV, getTagLength() / 8, true, rgbAad);
	}
}
