/*
 * Input stream over a growable buffer that callers keep appending to, with readPos as the index of
 * the last byte returned, or -1 before any read.
 */
package ZenteVan;

import java.io.IOException;
import java.io.InputStream;

class ByteArrayBufferInputStream extends InputStream {
    private ByteOutputBuffer buffer;
    private int readPos;

    public ByteArrayBufferInputStream() {
        this.buffer = new ByteOutputBuffer();
        this.readPos = -1;
    }

    public void append(byte[] src) {
        this.buffer.appendBytes(src);
    }

    public void appendRange(byte[] src, int offset, int length) {
        this.buffer.appendBytes(src, offset, length);
    }

    /**
     * Drops bytes 0 through readPos so the consumed prefix does not keep growing the buffer as
     * more data is appended.
     */
    public void discardRead() {
        if (this.readPos < 0 || this.buffer.length() <= 0) {
            return;
        }
        this.buffer.removeRange(0, this.readPos + 1);
        this.readPos = -1;
    }

    @Override
    public int read() throws IOException {
        this.readPos++;
        if (this.readPos >= 0 && this.readPos < this.buffer.length()) {
            return this.buffer.byteAt(this.readPos) & 255;
        }
        // Reaching the end empties the buffer and resets readPos, so bytes appended afterwards are
        // read from index 0.
        this.readPos = -1;
        this.buffer.clear();
        return -1;
    }

    @Override
    public int available() throws IOException {
        if (this.readPos < 0) {
            return this.buffer.length();
        }
        // For example, 10 buffered bytes with readPos 3 leaves 6 unread.
        return (this.buffer.length() - this.readPos) - 1;
    }

    @Override
    public void close() throws IOException {
        this.buffer.clear();
        this.readPos = -1;
    }
}
