/*
 * Runs written bytes through a block cipher encryptor and returns the output of the final block as
 * the digest, following the hasher base class's update/finish cycle. Input is staged in a
 * one-block buffer. When the buffer is full and more data arrives, it is encrypted in place, so
 * only the engine carries state between blocks and the intermediate output is thrown away.
 * finishDigest sends the partly filled buffer through transformFinalBlock and then calls reset, so
 * the object can be used for another digest.
 */
package ZenteVan;

public class CipherOutputBuffer
	extends AbstractHasher
{
	private BlockCipherBase cipher;
	private BlockCipher engine;
	private byte[] key;
	private byte[] iv;
	private byte[] buffer;
	private int bufferPos;

	@SuppressWarnings({"unused"})
	private CipherOutputBuffer()
	{
		super();
	}

	public CipherOutputBuffer(BlockCipherBase cipher, byte[] key)
		throws DriverException2
	{
		// Uses a new 16-byte IV array, half of the cipher's reported block size as the length, and
		// 3 as the padding mode.
		this(cipher, key, new byte[16], cipher.getBlockSize() / 2, 3);
	}

	public CipherOutputBuffer(BlockCipherBase cipher, byte[] key,
		byte[] iv, int length, int mode)
		throws DriverException2
	{
		super();
		this.length = length;
		this.cipher = cipher;
		this.cipher.setMode(1);
		this.cipher.setPadding(mode);
		this.key = key;
		this.iv = iv;
		// getBlockSize is divided by 8, so it is treated as bits, and the buffer holds exactly one
		// block of bytes.
		buffer = new byte[cipher.getBlockSize() / 8];
		reset();
	}

	@Override
	public void reset() throws DriverException2
	{
		bufferPos = 0;
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = 0;
		// The encryptor is kept across resets while it reports ready. It is rebuilt from the
		// stored key and IV only otherwise.
		if (engine == null || !engine.isReady())
			engine = cipher.createEncryptor(key, iv);
	}

	public void writeByte(byte b) throws DriverException2
	{
		// A full buffer is flushed only when the next byte arrives, so a complete block can still
		// be pending when finishDigest runs.
		if (bufferPos == buffer.length)
		{
			try
			{
				engine.transformBlock(buffer, 0, buffer.length, buffer, 0);
			}
			catch (Exception ex)
			{
				throw new DriverException2(ex.toString());
			}
			bufferPos = 0;
		}
		buffer[bufferPos++] = b;
	}

	@Override
	protected void update(byte[] bytes, int offset, int count)
		throws DriverException2
	{
		int blockSize = buffer.length;
		int available = blockSize - bufferPos;
		// Example with a 16-byte block, bufferPos 10 and count 40: 6 bytes fill the buffer, which
		// is encrypted. The loop then encrypts two blocks directly from the input, leaving count 2
		// to copy, so bufferPos ends at 2. Because both comparisons are strict, a last full block
		// stays buffered instead of being encrypted.
		if (count > available)
		{
			System.arraycopy(bytes, offset, buffer, bufferPos, available);
			try
			{
				engine.transformBlock(buffer, 0, blockSize, buffer, 0);
			}
			catch (Exception ex)
			{
				throw new DriverException2(ex.toString());
			}
			bufferPos = 0;
			count = count - available;
			offset = offset + available;
			while ((count > blockSize))
			{
				try
				{
					engine.transformBlock(bytes, offset, blockSize, buffer, 0);
					count = count - blockSize;
					offset = offset + blockSize;
				}
				catch (Exception ex)
				{
					throw new DriverException2(ex.toString());
				}
			}
		}
		System.arraycopy(bytes, offset, buffer, bufferPos, count);
		bufferPos += count;
	}

	@Override
	protected byte[] finishDigest() throws DriverException2
	{
		byte[] final_hashValue;
		try
		{
			final_hashValue = engine.transformFinalBlock(buffer, 0, bufferPos);
		}
		catch (Exception ex)
		{
			throw new DriverException2(ex.toString());
		}
		// The output is cut to one block's length only when the buffer ended exactly full.
		if (bufferPos == (cipher.getBlockSize() / 8))
		{
			byte[] truncated = new byte[cipher.getBlockSize() / 8];
			System.arraycopy(final_hashValue, 0, truncated, 0, truncated.length);
			final_hashValue = truncated;
		}
		reset();
		return final_hashValue;
	}
}
