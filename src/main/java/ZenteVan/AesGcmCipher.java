package ZenteVan;

/** AES-GCM (NIST SP 800-38D): keys of 128, 192 or 256 bits, tags of 96 to 128 bits, a 96-bit nonce. The associated data goes into both directions. */
public class AesGcmCipher extends AeadCipher
{
	public AesGcmCipher() throws DriverException2
	{
		legalKeySizes = new KeySpec2[] { new KeySpec2(128, 256, 64) };
		legalBlockSizes = new KeySpec2[] { new KeySpec2(128, 128, 0) };
		blockSize = 128;
		keySize = 256;
		validTagLengthRanges = new KeySpec2[] { new KeySpec2(96, 128, 8) };
		setTagLength(128);
	}

	@Override
	public AeadTransform createEncryptor(byte[] rgbKey, byte[] rgbIV, byte[] rgbNonce) throws DriverException2
	{
		return CryptoEngine.aead("aes-gcm", rgbKey, rgbNonce.length > 0 ? rgbNonce : rgbIV, getTagLength() / 8, false, associatedData);
	}

	@Override
	public AeadTransform createEncryptorWithTag(byte[] rgbKey, byte[] rgbIV, byte[] rgbNonce, byte[] rgbAad) throws DriverException2
	{
		return CryptoEngine.aead("aes-gcm", rgbKey, rgbNonce.length > 0 ? rgbNonce : rgbIV, getTagLength() / 8, true, rgbAad);
	}
}
