package ZenteVan;

/**
 * Base of AES-CCM (NIST SP 800-38C, RFC 3610): tags of 32 to 128 bits, nonces of 7 to 13
 * bytes. CCM is not a stream: its transforms gather all the data and run AesCcmCipher's CCM on
 * the last call; encryption appends the tag, decryption takes it from the end and verifies it.
 */
public abstract class CcmCipherBase extends AeadCipher
{
	/** What one CCM run needs: key, nonce, tag (length in bytes) and associated data. */
	static class CcmContext
	{
		byte[] key;
		byte[] nonce;
		byte[] tag;
		int tagLength;
		byte[] aad;
	}

	protected CcmCipherBase() throws DriverException2
	{
		legalKeySizes = new KeySpec2[] { new KeySpec2(128, 256, 64) };
		legalBlockSizes = new KeySpec2[] { new KeySpec2(128, 128, 0) };
		blockSize = 128;
		keySize = 256;
		validTagLengthRanges = new KeySpec2[] { new KeySpec2(32, 128, 16) };
		setTagLength(128);
	}

	@Override
	public AeadTransform createEncryptor(byte[] rgbKey, byte[] rgbIV, byte[] rgbNonce) throws DriverException2
	{
		return new Transform(context(rgbKey, rgbNonce, associatedData), true);
	}

	@Override
	public AeadTransform createEncryptorWithTag(byte[] rgbKey, byte[] rgbIV, byte[] rgbNonce, byte[] rgbAad) throws DriverException2
	{
		return new Transform(context(rgbKey, rgbNonce, rgbAad), false);
	}

	private CcmContext context(byte[] key, byte[] nonce, byte[] aad)
	{
		CcmContext cb = new CcmContext();
		cb.key = key;
		cb.nonce = nonce;
		cb.tagLength = getTagLength() / 8;
		cb.aad = aad;
		return cb;
	}

	private static class Transform implements AeadTransform
	{
		private final CcmContext cb;
		private final boolean encrypt;
		private final ByteOutputBuffer data = new ByteOutputBuffer();

		Transform(CcmContext cb, boolean encrypt)
		{
			this.cb = cb;
			this.encrypt = encrypt;
		}

		@Override
		public int getInputBlockSize()
		{
			return 16;
		}

		@Override
		public int getOutputBlockSize()
		{
			return 16;
		}

		@Override
		public boolean canTransformMultipleBlocks()
		{
			return true;
		}

		@Override
		public int transformBlock(byte[] input, int inputOff, int len, byte[] output, int outputOff)
		{
			data.appendBytes(input, inputOff, inputOff + len);
			return 0;
		}

		@Override
		public byte[] transformFinalBlock(byte[] input, int inputOff, int len) throws DriverException2
		{
			data.appendBytes(input, inputOff, inputOff + len);
			byte[] all = data.toArray();
			data.clear();
			if (encrypt)
			{
				cb.tag = new byte[cb.tagLength];
				AesCcmCipher.processCcm(cb, all, 0, all.length, true);
				byte[] out = new byte[all.length + cb.tagLength];
				System.arraycopy(all, 0, out, 0, all.length);
				System.arraycopy(cb.tag, 0, out, all.length, cb.tagLength);
				return out;
			}
			if (all.length < cb.tagLength)
				throw new DriverException2("Failed to decrypt. The data is shorter than the tag.");
			int n = all.length - cb.tagLength;
			cb.tag = new byte[cb.tagLength];
			System.arraycopy(all, n, cb.tag, 0, cb.tagLength);
			AesCcmCipher.processCcm(cb, all, 0, n, false);
			byte[] out = new byte[n];
			System.arraycopy(all, 0, out, 0, n);
			return out;
		}
	}
}
