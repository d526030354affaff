package ZenteVan;

import java.util.zip.Inflater;

/**
 * The inflater of the decoding streams: java.util.zip's Inflater (raw deflate unless told
 * otherwise) that can hand back the input it has not used (getRemainingInput).
 */
class InflaterEngine extends Inflater
{
	private byte[] lastInput = new byte[0];
	private int lastEnd = 0;

	public InflaterEngine()
	{
		super(true);
	}

	public InflaterEngine(boolean nowrap)
	{
		super(nowrap);
	}

	@Override
	public void setInput(byte[] input, int off, int len)
	{
		super.setInput(input, off, len);
		lastInput = input;
		lastEnd = off + len;
	}

	@Override
	public void setInput(byte[] input)
	{
		setInput(input, 0, input.length);
	}

	/** A copy of the input bytes the inflater has not used yet. */
	public byte[] getRemainingInput()
	{
		int n = getRemaining();
		byte[] rest = new byte[n];
		System.arraycopy(lastInput, lastEnd - n, rest, 0, n);
		return rest;
	}
}
