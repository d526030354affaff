package ZenteVan;

import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The ChaCha20 key stream (RFC 8439) of CipherBlockStream: combines 64-byte blocks with it in place. */
class CipherCore
{
	private Cipher cipher = null;

	/** Starts the stream: 256-bit key, 96-bit nonce, first block counter; direction 1 encrypts. */
	void init(byte[] key, byte[] nonce, long counter, int direction)
	{
		try
		{
			cipher = CryptoEngine.getCipher("ChaCha20");
			cipher.init(direction == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "ChaCha20"),
				new ChaCha20ParameterSpec(nonce, (int) counter));
		}
		catch (Exception e)
		{
			throw new DriverException(e, "Could not start ChaCha20: " + e.getMessage());
		}
	}

	void process(byte[] block)
	{
		byte[] out = cipher.update(block);
		System.arraycopy(out, 0, block, 0, out.length);
	}
}
