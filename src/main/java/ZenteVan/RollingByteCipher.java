/*
 * Implements a ByteTransform that adds a rolling window of earlier bytes to the data in place, or
 * subtracts it for decryption. The window size comes from setSeed, and the window contents in
 * state persist across transform calls until reset zeroes them.
 */
package ZenteVan;

class RollingByteCipher implements ByteTransform
{
	int seed = 1;
	byte[] state;

	public RollingByteCipher()
	{
		state = new byte[256];
	}

	private void resetState()
	{
		for (int i = 0; i < 256; i++)
			state[i] = 0;
	}

	@Override
	public void reset()
	{
		resetState();
	}

	@Override
	public int transform(byte[] data, int length, boolean decrypt)
	{
		if (decrypt)
			decrypt(state, seed, data, length);
		else
			encrypt(state, seed, data, length);
		
		return length;
	}

	@Override
	public void setSeed(byte[] iv)
	{
		if (iv != null && iv.length > 0)
			seed = (iv[0] & 0xFF) + 1;
	}

	// Each byte is offset by the plain byte seen windowSize positions earlier;
	// the window is rotated afterwards so the next call continues from it.
	static private void decrypt(byte[] window, int windowSize, byte[] data, int length)
	{
		byte[] state = new byte[256];
		int j = 0;
		int written;
		int readPos;

		copyBytes(state, 0, window, 0, windowSize);

        for (readPos = 0; readPos < length; ) {
            for (j = 0; j < windowSize; j++) {
                if (readPos >= length)  break;
                byte oldOrg = data[readPos];
                // The window slot keeps the incoming ciphertext byte, matching what encrypt
                // stores.
                data[readPos] -= state[j];
                state[j] = oldOrg;
                readPos++;
            }
        }

		// j is where the last pass stopped; a full pass means no rotation.
		written = j;
		
		if (written == windowSize)
			written = 0;

		// Rotates so the next call starts at slot j: with a window of 4 and 6 bytes, j is 2, and
		// the saved window becomes slots 2, 3, 0, 1.
		copyBytes(window, 0, state, written, windowSize - written);
		copyBytes(window, windowSize - written, state, 0, written);
	}

	private static void copyBytes(byte[] dst, int dstp, byte[] src, int srcp, int len)
	{
		int i;

		for (i = 0; i < len; i++)
			dst[i + dstp] = src[i + srcp];
	}

	// Inverse of decrypt: adds the previous output byte at the same window position.
	static private void encrypt(byte[] window, int windowSize, byte[] data, int length)
	{
		byte[] state = new byte[256];
		int i, j = 0;
		int written;

		copyBytes(state, 0, window, 0, windowSize);

		for (i = 0; i < length;)
		{
			for (j = 0; j < windowSize; j++)
			{
				if (i >= length)
					break;

				// Addition wraps modulo 256, and the output byte becomes the slot value for the
				// next pass.
				int v = ((state[j] + data[i]) & 255);
				state[j] = data[i] = (byte)v;
				i++;
			}
		}

		written = j;
		
		if (written == windowSize)
			written = 0;

		copyBytes(window, 0, state, written, windowSize - written);
		copyBytes(window, windowSize - written, state, 0, written);
	}

}
