package ZenteVan;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * CAST5 (CAST-128, RFC 2144), keys of 40 to 128 bits, on the BouncyCastle provider. The static
 * functions serve the CAST5 transform (AesStreamCipher): expandKey keeps the key (and its length)
 * and returns the number of rounds; cipherBlock encrypts an 8-byte block in place.
 */
public class Cast5Cipher extends BlockCipherBase
{
	public Cast5Cipher()
	{
		algorithmName = "CAST5";
		legalKeySizes = new KeySpec2[] { new KeySpec2(40, 128, 8) };
		legalBlockSizes = new KeySpec2[] { new KeySpec2(64, 64, 0) };
		blockSize = 64;
		feedbackSize = 64;
		keySize = 128;
	}

	/** Keeps the key in keyBuffer and its length in roundKeys[0]; 12 rounds up to 80 bits, else 16. */
	static int expandKey(byte[] key, int[] roundKeys, byte[] keyBuffer)
	{
		int n = Math.min(key.length, keyBuffer.length);
		java.util.Arrays.fill(keyBuffer, (byte) 0);
		System.arraycopy(key, 0, keyBuffer, 0, n);
		roundKeys[0] = n;
		return n <= 10 ? 12 : 16;
	}

	static void cipherBlock(byte[] block, int[] roundKeys, byte[] keyBuffer, int rounds) throws DriverException2
	{
		byte[] key = new byte[roundKeys[0]];
		System.arraycopy(keyBuffer, 0, key, 0, key.length);
		try
		{
			Cipher cast = CryptoEngine.getCipher("CAST5/ECB/NoPadding");
			cast.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "CAST5"));
			cast.doFinal(block, 0, 8, block, 0);
		}
		catch (DriverException2 e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new DriverException2("CAST5 failed: " + e.getMessage());
		}
	}
}
