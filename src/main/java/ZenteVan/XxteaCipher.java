package ZenteVan;

/** XXTEA (corrected block TEA) on 64-bit blocks, 128-bit keys. */
public class XxteaCipher extends BlockCipherBase
{
	private static final int DELTA = 0x9E3779B9;

	public XxteaCipher()
	{
		legalKeySizes = new KeySpec2[] { new KeySpec2(128, 128, 0) };
		legalBlockSizes = new KeySpec2[] { new KeySpec2(64, 64, 0) };
		blockSize = 64;
		feedbackSize = 64;
		keySize = 128;
	}

	@Override
	public BlockCipher createBlockCipher(byte[] key, byte[] iv)
	{
		return new Transform(key, iv, mode, padding, feedbackSize);
	}

	@Override
	public BlockCipher createStreamCipher(byte[] key, byte[] iv)
	{
		return new Transform(key, iv, mode, padding, feedbackSize);
	}

	private static int mx(int sum, int y, int z, int p, int e, int[] k)
	{
		return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
	}

	/** Encrypts (or decrypts) the words of v in place under key k. */
	static void btea(int[] v, int[] k, boolean encrypt)
	{
		int n = v.length;
		int rounds = 6 + 52 / n;
		if (encrypt)
		{
			int sum = 0;
			int z = v[n - 1];
			while (rounds-- > 0)
			{
				sum += DELTA;
				int e = (sum >>> 2) & 3;
				for (int p = 0; p < n; p++)
				{
					int y = v[(p + 1) % n];
					z = v[p] += mx(sum, y, z, p, e, k);
				}
			}
		}
		else
		{
			int sum = rounds * DELTA;
			int y = v[0];
			while (sum != 0)
			{
				int e = (sum >>> 2) & 3;
				for (int p = n - 1; p >= 0; p--)
				{
					int z = v[(p + n - 1) % n];
					y = v[p] -= mx(sum, y, z, p, e, k);
				}
				sum -= DELTA;
			}
		}
	}

	private static int[] words(byte[] b, int count)
	{
		int[] w = new int[count];
		for (int i = 0; i < count * 4 && i < b.length; i++)
			w[i / 4] |= (b[i] & 0xFF) << (8 * (i % 4));
		return w;
	}

	private static class Transform extends CipherStreamBase
	{
		private final int[] k;

		Transform(byte[] key, byte[] iv, int mode, int padding, int feedbackBits)
		{
			super(iv, 8, 8, mode, padding, feedbackBits);
			k = words(key, 4);
			keyed = true;
			initialized = true;
		}

		@Override
		protected void processBlock()
		{
			int[] v = words(block, 2);
			btea(v, k, forward);
			for (int i = 0; i < 8; i++)
				block[i] = (byte) (v[i / 4] >>> (8 * (i % 4)));
		}
	}
}
