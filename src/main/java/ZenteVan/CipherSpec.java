/*
 * Configures a cipher with 64-bit blocks and keys of 112 to 128 bits in 8-bit steps, or from 8
 * bits when weak key lengths are allowed. The encryptor and decryptor it creates receive its mode,
 * padding and feedback settings.
 */
package ZenteVan;

/**
 * Defines the implementation of a particular cryptographic algorithm.
 */
public class CipherSpec extends BlockCipherBase
{

	/**
	 * Constructor.
	 */
	public CipherSpec()
	{

		legalKeySizes = new KeySpec2[]{new KeySpec2(CryptoConfig.allowWeakKeyLengths ? 8 : 112,
				128, 8)};

		legalBlockSizes = new KeySpec2[]{new KeySpec2(64, 64, 0)};

		blockSize = 64;
		feedbackSize = 64;
		keySize = CryptoConfig.allowWeakKeyLengths ? 64 : 128;
		mode = 1;
		padding = 1;

	} // constructor


	/**
	 * @see BlockCipherBase#generateKey()
	 */
	@Override
	public void generateKey() throws DriverException2
	{
		// The number of key bytes comes from the current key size: 128 bits gives 16 random bytes,
		// and 64 bits gives 8.
		setKey(KeyUtils.randomBytes(keySize / 8));
	}

	/**
	 * @see BlockCipherBase#generateIV()
	 */
	@Override
	public void generateIV() throws DriverException2
	{
		// The IV is one block long: 64 / 8 = 8 bytes.
		setIv(KeyUtils.randomBytes(blockSize / 8));
	}


	/**
	 * @see BlockCipherBase#createEncryptor(byte[], byte[])
	 */
	@Override
	public BlockCipher createEncryptor(final byte[] key, final byte[] initVector)
			throws DriverException2
	{
		return new CipherEncryptor(key, initVector, mode, padding, feedbackSize);
	} // createEncryptor


	@Override
	public BlockCipher createDecryptor(final byte[] key, final byte[] initVector)
			throws DriverException2
	{
		return new CipherDecryptor(key, initVector, mode, padding, feedbackSize);
	} // createDecryptor

} // CipherSpec
