package ZenteVan;

import java.util.zip.Deflater;

/**
 * Raw deflate compressor taking one byte at a time: the input is gathered in a buffer and
 * compressed when the buffer is full; the compressed bytes go to the listener.
 */
class BitEncoder
{
	private final Deflater deflater;
	private final int windowBits;
	private final EncodedDataListener listener;
	private final byte[] input;
	private int count = 0;
	private final byte[] output;

	/**
	 * @param deflater the deflater to use, or null for a new raw deflater
	 * @param windowBits the base-two logarithm of the window size (8 to 15, more is taken as 15)
	 * @param listener receives the compressed data
	 * @param bufferSize the size of the input and output buffers
	 */
	public BitEncoder(Deflater deflater, int windowBits, EncodedDataListener listener, int bufferSize)
	{
		this.deflater = deflater != null ? deflater : new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		this.windowBits = Math.max(8, Math.min(15, windowBits));
		this.listener = listener;
		this.input = new byte[bufferSize > 0 ? bufferSize : 4096];
		this.output = new byte[Math.max(this.input.length, 1 << this.windowBits) + 64];
	}

	public void write(int b)
	{
		input[count++] = (byte) b;
		if (count == input.length)
			compress(Deflater.NO_FLUSH);
	}

	/** Compresses what is buffered and ends the output on a byte boundary (sync flush). */
	public void flush()
	{
		compress(Deflater.SYNC_FLUSH);
	}

	private void compress(int flushMode)
	{
		deflater.setInput(input, 0, count);
		count = 0;
		int n;
		do
		{
			n = deflater.deflate(output, 0, output.length, flushMode);
			if (n > 0 && listener != null)
				listener.onEncodedData(output, 0, n);
		}
		while (n == output.length || !deflater.needsInput());
	}
}
