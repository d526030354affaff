package ZenteVan;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sliding window over an input stream. It keeps keepSizeBefore bytes behind pos and keepSizeAfter
 * bytes ahead of it. pos, readLimit and streamEnd are relative to offset.
 */
public class SlidingWindowBuffer {
	public byte[] buffer; // Input buffer
	InputStream input; // Input stream; null once released
	int readLimit; // Position after which more data must be read
	boolean eof; // End of the input stream was reached
	int matchLimit; // Limit past which the buffer must be compacted
	public int offset; // Offset of the window start in the buffer
	public int bufferSize; // Size of the buffer allocated
	public int pos; // Position of the current byte, relative to offset
	int keepSizeBefore; // Size of the keep block before pos
	int keepSizeAfter; // Size of the keep block after pos
	public int streamEnd; // Number of valid bytes after offset

	/** moves the extra keepBefore bytes to the buffer beginning. */
	public void compactBuffer() {
		// Bytes before the keep block can be dropped. One extra byte is kept when shift is
		// positive. Example: offset 100, pos 50, keepBefore 40 gives shift 110, then 109.
		int shift = offset + pos - keepSizeBefore;
		if (shift > 0) {
			--shift;
		}
		// Moves everything up to the end of valid data, whatever its length.
		int count = offset + streamEnd - shift;
		for (int i = 0; i < count; i++) {
			buffer[i] = buffer[shift + i];
		}
		// Only offset changes, because pos and streamEnd are relative to it.
		offset -= shift;
	}

	/** Read bytes from the underlying InputStream, into the buffer. */
	public void readBlock() throws IOException {
		if (eof) {
			return;
		}

		while (true) {
			// Free room between the end of valid data and the end of the buffer.
			int free = 0 - offset + bufferSize - streamEnd;

			if (free == 0) {
				return;
			}

			// Requires a stream from setStream; after releaseStream, input is null and this call
			// fails.
			int count = input.read(buffer, offset + streamEnd, free);

			if (count == -1) {
				// At end of stream, every remaining byte is readable, but readLimit is clipped so
				// that offset + readLimit never passes matchLimit.
				readLimit = streamEnd;
				if (offset + readLimit > matchLimit) {
					readLimit = matchLimit - offset;
				}
				eof = true;
				return;
			}
			streamEnd += count;
			// readLimit moves forward only when keepSizeAfter bytes of lookahead exist beyond pos.
			if (streamEnd >= pos + keepSizeAfter) {
				readLimit = streamEnd - keepSizeAfter;
			}
		}
	}

	/** For GC */
	void freeBuffer() {
		buffer = null;
	}

	/** Allocate the buffer */
	public void create(int keepBefore, int keepAfter, int extraSize) {
		this.keepSizeBefore = keepBefore;
		this.keepSizeAfter = keepAfter;
		// Example: 4096 before, 273 after and 1024 extra gives 5393 bytes.
		int bufSize = keepBefore + keepAfter + extraSize;
		// The existing array is reused when the size is unchanged.
		if (buffer == null || bufferSize != bufSize) {
			freeBuffer();
			this.bufferSize = bufSize;
			buffer = new byte[bufferSize];
		}
		// Once offset + pos passes this point, fewer than keepAfter bytes of room remain, so
		// moveNext compacts.
		this.matchLimit = bufferSize - keepAfter;
	}

	/** Set the input stream. */
	public void setStream(InputStream stream) {
		input = stream;
	}

	/**
	 * Release the input stream. (Closing the inputStream after calling this method is caller
	 * responsibility)
	 */
	public void releaseStream() {
		input = null;
	}

	/** Reset positions and fill the buffer. */
	public void reset() throws IOException {
		offset = 0;
		pos = 0;
		streamEnd = 0;
		eof = false;
		// create and setStream must have been called first.
		readBlock();
	}

	/**
	 * Advances to the next byte, compacting and refilling the buffer when needed.
	 */
	public void moveNext() throws IOException {
		pos++;
		if (pos > readLimit) {
			// Compacts only when close to the end of the buffer, then refills.
			if (offset + pos > matchLimit) {
				compactBuffer();
			}
			readBlock();
		}
	}

	public byte getByte(int index) {
		// index is relative to the current position, so a negative index reads history.
		return buffer[offset + pos + index];
	}

	/**
	 * Compares the bytes at the given index with the bytes the given distance back.
	 * 
	 * @param index
	 * @param distance
	 * @param limit Limit of returned length, after that return.
	 * @return The length of the match.
	 */
	public int getMatchLength(int index, int distance, int limit) {
		// After end of stream, the limit is cut to the bytes left, so the loop never compares past
		// valid data.
		if (eof && pos + index + limit > streamEnd) {
			limit = streamEnd - (pos + index);
		}
		// Stored distance is one less than the actual back-reference: 0 compares with the previous
		// byte.
		++distance;
		int start = offset + pos + index;

		int i;
		for (i = 0; i < limit && buffer[start + i] == buffer[start + i - distance]; i++) {
			;
		}
		return i;
	}

	/** Number of bytes remaining in buffer after the current position. */
	public int getAvailable() {
		return streamEnd - pos;
	}

	public void skip(int num) {
		// All relative positions move back by num, so absolute buffer positions stay the same.
		offset += num;
		readLimit -= num;
		pos -= num;
		streamEnd -= num;
	}
}
