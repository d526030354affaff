package ZenteVan;

/**
 * Base of the symmetric algorithms: key, IV, legal key and block sizes, mode (1 CBC, 2 ECB,
 * 3 OFB, 4 CFB, 5 CTS, 6 CTR) and padding (1 none, 2 PKCS#7, 3 zeros, 4 ANSI X9.23,
 * 5 ISO 10126). An algorithm either names a cipher of the JDK's providers (algorithmName), run
 * by CryptoEngine, or supplies its own transforms: createBlockCipher for the block modes and
 * createStreamCipher for OFB, CFB and CTR; these get their direction from createEncryptor and
 * createDecryptor.
 */
public abstract class BlockCipherBase
{
	protected String algorithmName = null;
	protected byte[] key = null;
	protected byte[] iv = null;
	protected KeySpec2[] legalKeySizes = null;
	protected KeySpec2[] legalBlockSizes = null;
	protected int blockSize = 0;
	protected int feedbackSize = 0;
	protected int keySize = 0;
	protected int mode = 1;
	protected int padding = 2;

	public byte[] getKey() throws DriverException2
	{
		if (key == null)
			generateKey();
		return key.clone();
	}

	/** Sets the key; its length must be one of the legal key sizes. */
	public void setKey(byte[] key) throws DriverException2
	{
		if (key == null)
			throw new NullParameterException("key");
		if (legalKeySizes != null && !KeyUtils.isLegalKeySize(legalKeySizes, key.length * 8))
			KeyUtils.throwIllegalKeySize(legalKeySizes);
		this.key = key.clone();
		this.keySize = key.length * 8;
	}

	public byte[] getIv()
	{
		if (iv == null)
			iv = KeyUtils.randomBytes(blockSize / 8);
		return iv.clone();
	}

	public void setIv(byte[] iv)
	{
		if (iv == null)
			throw new NullParameterException("iv");
		this.iv = iv.clone();
	}

	public int getKeySize()
	{
		return keySize;
	}

	public int getBlockSize()
	{
		return blockSize;
	}

	public int getFeedbackSize()
	{
		return feedbackSize;
	}

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public int getPadding()
	{
		return padding;
	}

	public void setPadding(int padding)
	{
		this.padding = padding;
	}

	public KeySpec2[] getLegalKeySizes()
	{
		return legalKeySizes;
	}

	/** Sets a random key of the current key size. */
	public void generateKey() throws DriverException2
	{
		setKey(KeyUtils.randomBytes(keySize / 8));
	}

	/** Sets a random IV of the block size. */
	public void generateIV() throws DriverException2
	{
		setIv(KeyUtils.randomBytes(blockSize / 8));
	}

	/** Sets a random key that passes the algorithm's key checks. */
	public void generateCheckedKey() throws DriverException2
	{
		generateKeyCheck(KeyUtils.randomBytes(keySize / 8));
	}

	/** Sets the key from the seed, drawing new random bytes while the key is refused (weak keys). */
	protected void generateKeyCheck(byte[] seed) throws DriverException2
	{
		byte[] candidate = seed;
		for (int tries = 0; ; tries++)
		{
			try
			{
				setKey(candidate);
				return;
			}
			catch (DriverException2 e)
			{
				if (tries >= 16)
					throw e;
				candidate = KeyUtils.randomBytes(candidate.length);
			}
		}
	}

	/** An encryptor for the current key and IV (a key is generated if none is set). */
	public BlockCipher getEncryptor() throws DriverException2
	{
		if (key == null)
			generateKey();
		return createEncryptor(key, getIv());
	}

	public BlockCipher getDecryptor() throws DriverException2
	{
		if (key == null)
			throw new DriverException2("No key is set.");
		return createDecryptor(key, getIv());
	}

	public BlockCipher createEncryptor(byte[] key, byte[] iv) throws DriverException2
	{
		return createTransform(key, iv, true);
	}

	public BlockCipher createDecryptor(byte[] key, byte[] iv) throws DriverException2
	{
		return createTransform(key, iv, false);
	}

	private BlockCipher createTransform(byte[] key, byte[] iv, boolean encrypting) throws DriverException2
	{
		boolean streamMode = mode == 3 || mode == 4 || mode == 6;
		BlockCipher own = streamMode ? createStreamCipher(key, iv) : createBlockCipher(key, iv);
		if (own instanceof CipherStreamBase)
		{
			((CipherStreamBase) own).setEncrypting(encrypting);
			return own;
		}
		if (own != null)
			return own;
		if (algorithmName == null)
			throw new DriverException2("The algorithm has no transform for mode " + mode + ".");
		CryptoEngine engine = new CryptoEngine();
		engine.init(algorithmName, key, iv, !encrypting, mode, padding);
		return engine;
	}

	/** The algorithm's own transform for the block modes, or null to run algorithmName. */
	public BlockCipher createBlockCipher(byte[] key, byte[] iv) throws DriverException2
	{
		return null;
	}

	/** The algorithm's own transform for OFB, CFB and CTR, or null to run algorithmName. */
	public BlockCipher createStreamCipher(byte[] key, byte[] iv) throws DriverException2
	{
		return null;
	}
}
