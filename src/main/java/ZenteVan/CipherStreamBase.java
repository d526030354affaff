package ZenteVan;

/**
 * Transform running an algorithm's own block function (processBlock, on the bytes of block, in
 * place) in a mode: 1 CBC, 2 ECB, 3 OFB, 4 CFB (feedback of feedbackSize bits), 6 CTR, with
 * padding (1 none, 2 PKCS#7, 3 zeros, 4 ANSI X9.23, 5 ISO 10126) in the block modes.
 * forward tells processBlock whether the function or its inverse is wanted (the inverse only
 * when decrypting in ECB or CBC). A counterMode transform is a key stream: processBlock
 * combines the block with the stream itself, the same both ways; a streamMode transform takes
 * a last block of any length; noPadding turns padding off.
 */
abstract class CipherStreamBase implements BlockCipher
{
	/** The block processBlock works on. */
	protected byte[] block;
	protected int mode;
	protected int padding;
	protected boolean keyed = false;
	protected boolean initialized = false;
	protected boolean streamMode = false;
	protected boolean noPadding = false;
	protected boolean counterMode = false;
	protected boolean encrypting = true;
	protected boolean forward = true;

	private final int blockBytes;
	private final int outputBytes;
	private final int feedbackBytes;
	private final byte[] iv;
	private byte[] register;
	private byte[] pending;
	private int pendingLen = 0;

	protected CipherStreamBase(byte[] iv, int blockBytes, int outputBytes, int mode, int padding, int feedbackBits)
	{
		this.blockBytes = blockBytes;
		this.outputBytes = outputBytes;
		this.mode = mode;
		this.padding = padding;
		this.feedbackBytes = (feedbackBits >= 8 && feedbackBits / 8 <= blockBytes) ? feedbackBits / 8 : blockBytes;
		this.block = new byte[blockBytes];
		this.iv = new byte[blockBytes];
		if (iv != null)
			System.arraycopy(iv, 0, this.iv, 0, Math.min(iv.length, blockBytes));
		this.pending = new byte[blockBytes * 4];
		reset();
	}

	/** Runs the block function (forward true) or its inverse on block, in place. */
	protected abstract void processBlock() throws Exception;

	void setEncrypting(boolean encrypting)
	{
		this.encrypting = encrypting;
	}

	@Override
	public int getInputBlockSize()
	{
		return blockBytes;
	}

	@Override
	public int getOutputBlockSize()
	{
		return outputBytes;
	}

	@Override
	public boolean canTransformMultipleBlocks()
	{
		return true;
	}

	@Override
	public boolean isReady()
	{
		return keyed || initialized;
	}

	@Override
	public int transformBlock(byte[] input, int inputOff, int len, byte[] output, int outputOff) throws DriverException2
	{
		byte[] out = run(input, inputOff, len, false);
		System.arraycopy(out, 0, output, outputOff, out.length);
		return out.length;
	}

	@Override
	public byte[] transformFinalBlock(byte[] input, int inputOff, int len) throws DriverException2
	{
		try
		{
			return run(input, inputOff, len, true);
		}
		finally
		{
			reset();
		}
	}

	private void reset()
	{
		register = iv.clone();
		pendingLen = 0;
	}

	private boolean blockMode()
	{
		return !counterMode && (mode == 1 || mode == 2 || mode == 5);
	}

	private int unit()
	{
		return (!counterMode && mode == 4) ? feedbackBytes : blockBytes;
	}

	private int paddingMode()
	{
		return noPadding ? 1 : padding;
	}

	private byte[] run(byte[] input, int inputOff, int len, boolean last) throws DriverException2
	{
		if (mode == 5 && !counterMode)
			throw new DriverException2("Cipher mode CTS is not supported by this algorithm.");
		if (pendingLen + len > pending.length)
		{
			byte[] grown = new byte[Math.max(pending.length * 2, pendingLen + len)];
			System.arraycopy(pending, 0, grown, 0, pendingLen);
			pending = grown;
		}
		if (len > 0)
			System.arraycopy(input, inputOff, pending, pendingLen, len);
		pendingLen += len;
		int unit = unit();
		int pad = paddingMode();
		if (last && blockMode())
		{
			int rest = pendingLen % unit;
			if (encrypting && (pad == 2 || pad == 4 || pad == 5 || (pad == 3 && rest != 0)))
				appendPadding(unit - rest, pad);
			else if (rest != 0)
				throw new DriverException2("Length of the data to " + (encrypting ? "encrypt" : "decrypt") + " is invalid.");
		}
		// when decrypting with padding, the last block waits for the final call
		int keep = (!last && blockMode() && !encrypting && pad != 1 && pad != 3) ? unit : 0;
		int n = 0;
		while (pendingLen - n >= unit && pendingLen - n > keep)
			n += unit;
		int partial = (last && !blockMode()) ? pendingLen - n : 0;
		byte[] out = new byte[n + partial];
		try
		{
			for (int p = 0; p < n; p += unit)
				processUnit(pending, p, out, p, unit);
			if (partial > 0)
				processUnit(pending, n, out, n, partial);
		}
		catch (DriverException2 e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new DriverException2(e.toString());
		}
		System.arraycopy(pending, n + partial, pending, 0, pendingLen - n - partial);
		pendingLen -= n + partial;
		if (last && blockMode() && !encrypting && pad != 1 && pad != 3)
			return unpad(out, pad);
		return out;
	}

	private void appendPadding(int count, int pad)
	{
		byte[] p = new byte[count];
		if (pad == 2)
			java.util.Arrays.fill(p, (byte) count);
		else if (pad == 5)
			KeyUtils.fillRandom(p, 0, count - 1);
		if (pad != 3)
			p[count - 1] = (byte) count;
		System.arraycopy(p, 0, pending, pendingLen, count);
		pendingLen += count;
	}

	private byte[] unpad(byte[] out, int pad) throws DriverException2
	{
		if (out.length == 0)
			return out;
		int count = out[out.length - 1] & 0xFF;
		if (count == 0 || count > blockBytes || count > out.length)
			throw new DriverException2("Padding is invalid and cannot be removed.");
		for (int i = out.length - count; i < out.length - 1; i++)
			if ((pad == 2 && (out[i] & 0xFF) != count) || (pad == 4 && out[i] != 0))
				throw new DriverException2("Padding is invalid and cannot be removed.");
		byte[] r = new byte[out.length - count];
		System.arraycopy(out, 0, r, 0, r.length);
		return r;
	}

	/** Transforms count bytes (a unit, or the last part of a stream) from in to out. */
	private void processUnit(byte[] in, int inOff, byte[] out, int outOff, int count) throws Exception
	{
		if (counterMode)
		{
			java.util.Arrays.fill(block, (byte) 0);
			System.arraycopy(in, inOff, block, 0, count);
			forward = true;
			processBlock();
			System.arraycopy(block, 0, out, outOff, count);
			return;
		}
		switch (mode)
		{
			case 2: // ECB
				System.arraycopy(in, inOff, block, 0, count);
				forward = encrypting;
				processBlock();
				System.arraycopy(block, 0, out, outOff, count);
				break;
			case 1: // CBC
				if (encrypting)
				{
					for (int i = 0; i < count; i++)
						block[i] = (byte) (in[inOff + i] ^ register[i]);
					forward = true;
					processBlock();
					System.arraycopy(block, 0, register, 0, count);
					System.arraycopy(block, 0, out, outOff, count);
				}
				else
				{
					byte[] cipherText = new byte[count];
					System.arraycopy(in, inOff, cipherText, 0, count);
					System.arraycopy(cipherText, 0, block, 0, count);
					forward = false;
					processBlock();
					for (int i = 0; i < count; i++)
						out[outOff + i] = (byte) (block[i] ^ register[i]);
					register = cipherText;
				}
				break;
			case 3: // OFB
				System.arraycopy(register, 0, block, 0, blockBytes);
				forward = true;
				processBlock();
				System.arraycopy(block, 0, register, 0, blockBytes);
				for (int i = 0; i < count; i++)
					out[outOff + i] = (byte) (in[inOff + i] ^ block[i]);
				break;
			case 4: // CFB
			{
				System.arraycopy(register, 0, block, 0, blockBytes);
				forward = true;
				processBlock();
				byte[] fed = new byte[count];
				for (int i = 0; i < count; i++)
				{
					byte c = (byte) (in[inOff + i] ^ block[i]);
					fed[i] = encrypting ? c : in[inOff + i];
					out[outOff + i] = c;
				}
				System.arraycopy(register, count, register, 0, blockBytes - count);
				System.arraycopy(fed, 0, register, blockBytes - count, count);
				break;
			}
			case 6: // CTR
				System.arraycopy(register, 0, block, 0, blockBytes);
				forward = true;
				processBlock();
				for (int i = 0; i < count; i++)
					out[outOff + i] = (byte) (in[inOff + i] ^ block[i]);
				for (int i = blockBytes - 1; i >= 0 && ++register[i] == 0; i--)
					;
				break;
			default:
				throw new DriverException2("Cipher mode " + mode + " is not supported.");
		}
	}
}
