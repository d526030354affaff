package ZenteVan;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES, 64-bit keys. The static block functions serve the DES transforms (BlockCipherEngine,
 * KeyedStreamCipher): generateSubkeys keeps the key in the schedule array, and the block is
 * run through the JDK's DES in place.
 */
public class DesCipher extends BlockCipherBase
{
	public DesCipher()
	{
		algorithmName = "DES";
		legalKeySizes = new KeySpec2[] { new KeySpec2(64, 64, 0) };
		legalBlockSizes = new KeySpec2[] { new KeySpec2(64, 64, 0) };
		blockSize = 64;
		feedbackSize = 64;
		keySize = 64;
	}

	/** Keeps the 8 key bytes at offset in the schedule. */
	static void generateSubkeys(byte[] key, int offset, int[] subkeys)
	{
		for (int i = 0; i < 2; i++)
			subkeys[i] = ((key[offset + 4 * i] & 0xFF) << 24) | ((key[offset + 4 * i + 1] & 0xFF) << 16)
				| ((key[offset + 4 * i + 2] & 0xFF) << 8) | (key[offset + 4 * i + 3] & 0xFF);
	}

	static void encryptBlock(byte[] block, int[] subkeys) throws DriverException2
	{
		run(block, subkeys, Cipher.ENCRYPT_MODE);
	}

	static void decryptBlock(byte[] block, int[] subkeys) throws DriverException2
	{
		run(block, subkeys, Cipher.DECRYPT_MODE);
	}

	private static void run(byte[] block, int[] subkeys, int op) throws DriverException2
	{
		byte[] key = new byte[8];
		for (int i = 0; i < 8; i++)
			key[i] = (byte) (subkeys[i / 4] >>> (24 - 8 * (i % 4)));
		try
		{
			Cipher des = CryptoEngine.getCipher("DES/ECB/NoPadding");
			des.init(op, new SecretKeySpec(key, "DES"));
			des.doFinal(block, 0, 8, block, 0);
		}
		catch (DriverException2 e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new DriverException2("DES failed: " + e.getMessage());
		}
	}
}
