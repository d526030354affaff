package ZenteVan;

/** AES-OCB (RFC 7253, BouncyCastle provider): keys of 128, 192 or 256 bits, tags of 64 to 128 bits, nonces up to 120 bits. The associated data goes into both directions. */
public class AesOcbCipher extends AeadCipher
{
	public AesOcbCipher() throws DriverException2
	{
		legalKeySizes = new KeySpec2[] { new KeySpec2(128, 256, 64) };
		legalBlockSizes = new KeySpec2[] { new KeySpec2(128, 128, 0) };
		blockSize = 128;
		keySize = 256;
		validTagLengthRanges = new KeySpec2[] { new KeySpec2(64, 128, 32) };
		setTagLength(128);
	}

	@Override
	public AeadTransform createEncryptor(byte[] rgbKey, byte[] rgbIV, byte[] rgbNonce) throws DriverException2
	{
		return CryptoEngine.aead("aes-ocb", rgbKey, rgbNonce.length > 0 ? rgbNonce : rgbIV, getTagLength() / 8, false, associatedData);
	}

	@Override
	public AeadTransform createEncryptorWithTag(byte[] rgbKey, byte[] rgbIV, byte[] rgbNonce, byte[] rgbAad) throws DriverException2
	{
		return CryptoEngine.aead("aes-ocb", rgbKey, rgbNonce.length > 0 ? rgbNonce : rgbIV, getTagLength() / 8, true, rgbAad);
	}
}
