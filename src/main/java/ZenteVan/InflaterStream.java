package ZenteVan;

abstract class InflaterStream {
	byte[] outBuffer;
	int outOffset;
	int outLength;

	byte[] inBuffer;
	int inOffset;
	int inEnd;

	/**
	 * Total number of bytes taken from the engine
	 */
	long totalIn;

	CompressionEngine engine;

	int mode;

	public void reset() {
		mode = 0;
		totalIn = 0;
		engine.reset();
		outOffset = 1;
		outLength = 1;
	}

	int readByte() {
		// Returns -1 once the window set by setInput is used up, so the end is distinct from a
		// 0xFF byte.
		if (inOffset < inEnd) {
			return inBuffer[inOffset++] & 0xFF;
		} else {
			return -1;
		}
	}

	/**
	 * Implemented by subclasses
	 */
	public abstract int fill(byte[] outBuffer, int off, int len) throws DriverException;

	public boolean isDrained() {
		return inOffset == inEnd && engine.isEmpty();
	}

	public boolean isComplete() {
		return mode == 2 && engine.isEmpty();
	}

	public boolean isIdle() {
		return mode == 0 && engine.isEmpty();
	}

	/**
	 * Copies bytes from the engine and counts them
	 */
	public int drain(byte[] buf, int offset, int len) {
		int drained = engine.drain(buf, offset, len);
		totalIn += drained;

		return drained;
	}

	/**
	 * If bits are pending, writes an empty stored block first, then copies bytes from the engine
	 */
	public int drainAfterSyncBlock(byte[] buf, int offset, int len) {
		// Three zero bits, byte alignment, then length 0 and its complement 0xFFFF form an empty
		// stored deflate block, leaving the output byte-aligned.
		if (engine.pending > 0) {
			engine.writeBits(0, 3);
			engine.alignToByte();
			engine.writeBits(0, 16);
			engine.writeBits(0xFFFF, 16);
		}

		// Unlike drain, the bytes copied here are not added to totalIn.
		return engine.drain(buf, offset, len);
	}

	public void setInput(byte[] buf, int off, int len) {
		inBuffer = buf;
		inOffset = off;
		// inEnd is exclusive: bytes off to off + len - 1 are readable.
		inEnd = off + len;
	}

	public void beginFlush() {
		mode = 1;
	}

	public void beginFinish() {
		mode = 3;
	}
}
