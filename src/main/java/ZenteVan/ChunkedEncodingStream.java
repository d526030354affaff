package ZenteVan;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implementation of an OutputStream that writes using chunked framing.
 */
class ChunkedEncodingStream extends OutputStream {
	/**
	 * The ChunkEncoder the stream will use to buffer and write output.
	 */
	protected ChunkEncoder encoder = null;

	/**
	 * The OutputSink the chunks of data will be written to.
	 */
	protected OutputSink sink = null;

	/**
	 * Set to true if the stream has written its header.
	 */
	protected boolean headerWritten = false;

	/**
	 * Set to true if the stream has already been closed.
	 */
	boolean closed = true;

	/**
	 * Creates a new instance of a ChunkedEncodingStream without specifying an
	 * OutputStream.
	 */
	public ChunkedEncodingStream() {
		// This constructor leaves sink and encoder null, so a subclass using it must assign both
		// before any write, flush or close.
		sink = null;
		encoder = null;
		closed = false;
	}

	/**
	 * Creates a new instance of a ChunkedEncodingStream that uses the
	 * OutputStream provided.
	 * 
	 * @param stream
	 *            The OutputStream that the stream will ultimately send the
	 *            formatted data to.
	 */
	public ChunkedEncodingStream(OutputStream stream) {
		sink = new OutputSink(stream);
		encoder = new ChunkEncoder(sink);
		headerWritten = false;
		closed = false;
	}

	/**
	 * Sets whether the OutputStream should autoflush on each buffer write.
	 * 
	 * @param on
	 *            Set to true to autoflush on write, or false to prevent
	 *            autoflush.
	 */
	void setAutoFlush(boolean on) {
		// Has no effect when no sink was supplied.
		if (sink != null) {
			sink.setAutoFlush(on);
		}
	}

	/**
	 * Writes a single byte directly to the ChunkEncoder, without header
	 * handling.
	 * 
	 * @param value
	 *            The byte to be written.
	 */
	void writeByte(int value) {
		// Skips the closed check and the header, so bytes written here may come before the header.
		encoder.writeRaw(value);
	}

	/**
	 * Called to generate any custom stream header data to write once. Should
	 * not be called by user code outside of the write() overloads.
	 * 
	 * @throws IOException
	 */
	protected void writeHeader() throws IOException {
	}

	/**
	 * Called to generate any custom stream footer data to write once. Should
	 * not be called by user code outside of close().
	 * 
	 * @throws IOException
	 */
	protected void writeFooter() throws IOException {
	}

	/**
	 * Writes a single byte to the ChunkEncoder.
	 * 
	 * @param value
	 *            The byte to be written.
	 * @throws IOException
	 */
	public void write(int value) throws IOException {
		byte[] b = new byte[1];
		b[0] = (byte) value;
		write(b, 0, 1);
	}

	/**
	 * Writes an array of bytes to the ChunkEncoder with a starting offset of 0
	 * and a length of the entire array.
	 */
	public void write(byte[] value) throws IOException {
		write(value, 0, value.length);
	}

	/**
	 * Writes an array of bytes to the ChunkEncoder with the provided offset and
	 * length. The first call of write() will automatically call writeHeader,
	 * which subclasses may override to write their own header.
	 * 
	 * @param value
	 *            The byte [] to be encoded.
	 * @param offset
	 *            The offset to start at when writing.
	 * @param length
	 *            The number of bytes to write.
	 */
	public void write(byte[] value, int offset, int length) throws IOException {
		if (closed)
			throw new IOException("Output stream was already closed.");
		// Rejects a range that starts before the array or runs past its end.
		if (offset < 0 || offset + length > value.length)
			throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");
		// The header goes out once, just before the first data. The flag is set only after
		// writeHeader returns, so a header that throws is tried again on the next write.
		if (!headerWritten) {
			writeHeader();
			headerWritten = true;
		}
		encoder.write(value, offset, length);
	}

	/**
	 * Closes the stream so no more data can be written to it. The
	 * ChunkEncoder is finished, the footer written, and the OutputSink
	 * flushed and closed.
	 */
	public void close() throws IOException {
		if (closed)
			return;
		// A stream closed without any write still emits its header ahead of the footer.
		if (!headerWritten) {
			writeHeader();
		}
		// Order matters: the encoder is finished before the footer so the footer follows the last
		// chunk, and the sink is flushed before it is closed.
		encoder.finish();
		writeFooter();
		sink.flush();
		sink.close();
		// Set last, so if any step above throws, the stream stays open and close may be called
		// again.
		closed = true;
	}

	/**
	 * Flushes any internally buffered data and then the OutputSink.
	 */
	public void flush() throws IOException {
		if (closed) {
			throw new IOException("Output stream was already closed.");
		}
		encoder.flush();
		sink.flush();
	}

	/**
	 * Writes a code to the ChunkEncoder.
	 * 
	 * @param code
	 *            The code to be encoded.
	 * @throws IOException
	 */
	protected void writeCode(int code) throws IOException {
		encoder.writeCode(code);
	}

	/**
	 * The compression level (0-9, -1 for the default), for the ChunkEncoder and the headers.
	 */
	protected int level = -1;

	/**
	 * Set to true to write the compressed data without header and footer.
	 */
	protected boolean headerless = false;

	/**
	 * The level is stored even without an encoder; only an existing encoder is updated.
	 */
	void setLevel(int level) {
		this.level = level;
		if (encoder != null) {
			encoder.setLevel(level);
		}
	}

	void setHeaderless(boolean headerless) {
		this.headerless = headerless;
	}
}
