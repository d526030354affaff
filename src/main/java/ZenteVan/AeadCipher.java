package ZenteVan;

/// <summary>
/// Provides an abstract base class from which all authenticated encryption with additional data implementations must inherit.
/// </summary>
public abstract class AeadCipher extends BlockCipherBase {
	/// <summary>
	/// Additional authentication data.
	/// </summary>
	protected byte[] associatedData = new byte[0];
	/**
	 * An empty nonce is the default until setNonce is called.
	 */
	private byte[] nonce = new byte[0];
	/**
	 * Zero means no tag length has been chosen; setTagLength accepts zero without checking the
	 * ranges.
	 */
	private int tagLength;
	protected KeySpec2[] validTagLengthRanges = null;

	/// <summary>
	/// The nonce.
	/// </summary>
	public void setNonce(byte[] nonce) {
			// A copy is kept, so later changes to the caller's array do not reach this cipher.
			this.nonce = (byte[]) nonce.clone();
	}

	/// <summary>
	/// The tag length.
	/// </summary>
	public int getTagLength() {
		return tagLength;
	}

	/// <summary>
	/// The tag length.
	/// </summary>
	public void setTagLength(int tagLength) throws DriverException2 {
			// Any nonzero length must fall in validTagLengthRanges, so a subclass has to fill
			// those ranges before a nonzero length is set.
			if(tagLength != 0 && !isValidTagLength(tagLength))
				throw new DriverException2("Tag length is not valid.");

			this.tagLength = tagLength;
	}

	@Override
	public void setIv(byte[] iv) {
			this.iv = (byte[])iv.clone();
	}

	public abstract AeadTransform createEncryptor(byte[] rgbKey, byte[] rgbIV, byte[] rgbNonce) throws DriverException2;

	public abstract AeadTransform createEncryptorWithTag(byte[] rgbKey, byte[] rgbIV, byte[] rgbNonce, byte[] rgbAad) throws DriverException2;

	@Override
	public BlockCipher getEncryptor() throws DriverException2 {
			// Only the encryptor makes a key on demand; the decryptor uses whatever key is already
			// set.
			if (key == null)
				generateKey();

			return buildEncryptor(key, iv, nonce);
	}

	@Override
	public BlockCipher getDecryptor() throws DriverException2 {
			return buildDecryptor(key, iv, nonce);
	}

	/// <summary>
	/// Creates a symmetric encryptor object with the specified key and initialization vector.
	/// </summary>
	/// <param name="rgbKey">
	/// The secret key for the symmetric encryptor.
	/// </param>
	/// <param name="rgbIV">
	/// The initialization vector for the symmetric encryptor.
	/// </param>
	/// <returns>A symmetric encryptor object.</returns>
	@Override
	public BlockCipher createEncryptor(byte[] rgbKey, byte[] rgbIV) throws DriverException2 {
			return createEncryptor(rgbKey, rgbIV, nonce);
	}

	/// <summary>
	/// Creates a symmetric decryptor object with the specified key and initialization vector.
	/// </summary>
	/// <param name="rgbKey">
	/// The secret key for the symmetric decryptor.
	/// </param>
	/// <param name="rgbIV">
	/// The initialization vector for the symmetric decryptor.
	/// </param>
	/// <returns>A symmetric decryptor object.</returns>
	@Override
	public BlockCipher createDecryptor(byte[] rgbKey, byte[] rgbIV) throws DriverException2 {
			// Decryption goes through the tagged variant so that associatedData reaches the
			// transform.
			return createEncryptorWithTag(rgbKey, rgbIV, nonce, associatedData);
	}

	/// <summary>
	/// Creates a symmetric encryptor object with the specified key, initialization vector and nonce.
	/// </summary>
	/// <param name="rgbKey">
	/// The secret key for the symmetric encryptor.
	/// </param>
	/// <param name="rgbIV">
	/// The initialization vector for the symmetric encryptor.
	/// </param>
	/// <param name="rgbNonce">
	/// The nonce for the symmetric encryptor.
	/// </param>
	/// <returns>A symmetric encryptor object.</returns>
	public AeadTransform buildEncryptor( byte[] rgbKey, byte[] rgbIV, byte[] rgbNonce) throws DriverException2 {
			return createEncryptor(rgbKey, rgbIV, rgbNonce);
	}

	/// <summary>
	/// Creates a symmetric decryptor object with the specified key, initialization vector and nonce.
	/// </summary>
	/// <param name="rgbKey">
	/// The secret key for the symmetric decryptor.
	/// </param>
	/// <param name="rgbIV">
	/// The initialization vector for the symmetric decryptor.
	/// </param>
	/// <param name="rgbNonce">
	/// The nonce for the symmetric decryptor.
	/// </param>
	/// <returns>A symmetric decryptor object.</returns>
	public AeadTransform buildDecryptor(byte[] rgbKey, byte[] rgbIV, byte[] rgbNonce) throws DriverException2 {
			return createEncryptorWithTag(rgbKey, rgbIV, rgbNonce, associatedData);
	}


	/**
	 * A length is valid if a range reaches it from its minimum in steps of its skip size; e.g. min
	 * 4, max 16, skip 2 accepts 4, 6, ... 16.
	 */
	private boolean isValidTagLength(int tagLength) {
			for(int rangeNumber = 0; rangeNumber < validTagLengthRanges.length; rangeNumber++) {
					KeySpec2 range = validTagLengthRanges[rangeNumber];
					for (int size = range.getMinSize(); size <= range.getMaxSize(); size += range.getSkipSize()) {
							if (size == tagLength)
									return true;
					}
			}
			return false;
	}
}
