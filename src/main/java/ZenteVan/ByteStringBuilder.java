package ZenteVan;

/**
 * Growable byte buffer. Only the first size bytes of buffer are content; bytes past size are
 * leftovers from earlier writes and are never cleared.
 */
public class ByteStringBuilder {

    public static final byte[] EMPTY_BYTES = new byte[0];

    private byte[] buffer;
    private String charset = "utf-8";
    /**
     * -1 means no fixed capacity, so reset keeps whatever buffer has grown to. Otherwise reset
     * shrinks the buffer back to capacity. Appends may still grow past capacity until then.
     */
    private int capacity;
    private int size;

    /**
     * Masks tried from longest to shortest. A byte matching the mask at 1-based position i leads a
     * sequence of i + 1 bytes, e.g. 0xe0 (i = 2) leads a 3-byte sequence.
     */
    private static byte[] UTF8_LEAD_MASKS = { (byte) 0xc0, (byte) 0xe0, (byte) 0xf0, (byte) 0xf8,
            (byte) 0xfc, };

    public ByteStringBuilder() {
        buffer = new byte[256];
        capacity = -1;
    }

    public ByteStringBuilder(String value) throws SqlException {
        this(StringUtil.toBytes(value));
    }

    public ByteStringBuilder(byte[] value) {
        this(value, 0, value.length);
    }

    public ByteStringBuilder(byte[] value, int start, int end) {
        buffer = new byte[256];
        capacity = -1;
        setBytesRange(value, start, end);
    }

    public ByteStringBuilder(int capacity) {
        buffer = new byte[capacity];
        this.capacity = capacity;
    }

    /**
     * Returns the backing array itself, usually longer than size(). Later appends may replace it.
     */
    public byte[] getBytes() {
        return this.buffer;
    }

    public ByteStringBuilder setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    public void reset() {
        size = 0;
        if (capacity != -1 && buffer.length != capacity) {
            buffer = new byte[capacity];
        }
    }

    /**
     * Replaces the content rather than appending. It copies end bytes from arr, starting at start,
     * to position 0, and sets size to end.
     */
    public ByteStringBuilder setBytesRange(byte[] arr, int start, int end) {
        if (buffer.length > end) {
            System.arraycopy(arr, start, buffer, 0, end);
        } else {
            buffer = ByteStringBuilder.copyOfRange(arr, start, end);
        }

        size = end;

        return this;
    }

    /**
     * Encodes with the current charset and appends; it does not replace what is already buffered.
     */
    public ByteStringBuilder appendString(String bytes) throws SqlException {
        return setBytes(StringUtil.encode(bytes, charset));
    }

    /**
     * Appends the whole array despite the name.
     */
    public ByteStringBuilder setBytes(byte[] bytes) throws SqlException {
        return appendBytes(bytes, 0, bytes.length);
    }

    /**
     * Appends a subset of the specified byte array and ensures that the buffer is large
     * enough to hold the new bytes.
     * 
     * @param start The position in the array to start copying from
     * @param end One past the last position in the array to copy from
     */
    public ByteStringBuilder appendBytes(byte[] bytes, int start, int end) throws SqlException {
        // A null array appends nothing and is not an error.
        if (bytes != null) {
            int length = end - start;
            this.ensureCapacity(length);
            System.arraycopy(bytes, start, buffer, size, length);
            size += length;
        }

        return this;
    }

    /**
     * Record a byte in the buffer
     * 
     * @param value The byte to be appended to the buffer
     */
    public ByteStringBuilder appendByte(byte value) throws BufferFullException {
        ensureCapacity(1);
        this.buffer[size++] = value;

        return this;
    }

    /**
     * Removes the value(s) between the specified range in this buffer and shifts any following
     * elements down to the new index range.
     * 
     * @param start The start position (inclusive)
     * @param end The end position (exclusive)
     */
    public ByteStringBuilder removeRange(int start, int end) {
        // An empty, reversed or out-of-bounds range leaves the buffer unchanged without an
        // exception. Example: size 10, removeRange(2, 5) moves bytes 5..9 down to 2..6 and leaves
        // size 7.
        if (0 <= start && start < end && end <= size) {
            System.arraycopy(buffer, end, buffer, start, size - end);
            size -= (end - start);
        }

        return this;
    }

    /**
     * Grows to 125% of the required size to spread out reallocations. Example: size 250 plus 10
     * new bytes needs 260, so the new length is 325. Heap exhaustion surfaces as
     * BufferFullException.
     */
    private void ensureCapacity(int newElements) throws BufferFullException {
        int desired = size + newElements;
        if (buffer.length < desired) {
            try {
                byte[] buf = new byte[desired + (desired / 4)];
                System.arraycopy(buffer, 0, buf, 0, size);
                buffer = buf;
            } catch (OutOfMemoryError e) {
                throw new BufferFullException("Java heap space out of memory.");
            }
        }
    }

    /**
     * Trimmed copy of exactly size bytes; later changes to the builder do not affect it.
     */
    public byte[] toByteArray() {
        byte[] value = new byte[size];
        System.arraycopy(buffer, 0, value, 0, size);
        return value;
    }

    public int size() {
        return size;
    }

    /**
     * Treats end as a byte count, not an index. A null array gives the shared EMPTY_BYTES. start
     * is clamped into 0..length. A count that runs past the array is cut to length - start.
     * Example: length 10, start 4, end 8 copies 6 bytes from index 4.
     */
    public static byte[] copyOfRange(byte[] original, int start, int end) {
        if (original == null) {
            return EMPTY_BYTES;
        }

        int max = 0;
        if (start < 0) {
            max = 0;
        } else if (start > original.length) {
            max = original.length;
        } else {
            max = start;
        }
        int start2 = max;

        max = 0;
        if (end < 0) {
            max = 0;
        } else {
            max = end;
        }
        int end2 = max;

        if (start2 + end2 > original.length) {
            int dif = original.length - start2;
            end2 = dif;
        }

        return copyBytes(original, start2, end2);
    }

    /**
     * end is the number of bytes to copy starting at start.
     */
    private static byte[] copyBytes(byte[] original, int start, int end) {
        byte[] copy = new byte[end];
        System.arraycopy(original, start, copy, 0, end);

        return copy;
    }

    /**
     * Decodes the buffered bytes up to the last complete UTF-8 sequence and removes them from
     * the buffer; an incomplete trailing sequence stays buffered.
     */
    public String consumeUtf8() throws BufferFullException {
        // Scans back from the last byte. A plain ASCII byte ends the scan with nothing held back.
        // On finding a lead byte, the sequence is complete when exactly i continuation bytes
        // follow it; otherwise the lead and its trailing bytes (trailing + 1) stay buffered.
        // Example: a buffer ending E2 82 keeps 2 bytes, and ending E2 82 AC keeps none.
        int trailing = 0;
        int chop = 0;
        if (size == 0) {
            return "";
        }

        do {
            byte b = buffer[size - 1 - trailing];
            if ((b & 0x80) == 0) {
                break;
            }
            boolean lead = false;
            for (int i = UTF8_LEAD_MASKS.length; i > 0; --i) {
                if ((b & UTF8_LEAD_MASKS[i - 1]) == UTF8_LEAD_MASKS[i - 1]) {
                    chop = i - trailing == 0 ? 0 : trailing + 1;
                    lead = true;
                    break;
                }

            }
            if (lead) {
                break;
            }

            trailing++;
        } while (trailing < size);

        // Always decodes as UTF-8, whatever charset is set.
        String ret = StringUtil.decode(buffer, 0, size - chop, "utf-8");

        // When every byte is held back, size - chop is 0 and removeRange leaves the buffer
        // untouched.
        removeRange(0, size - chop);

        return ret;
    }

    @Override
    public String toString() {
        // Uses the platform default charset, not the charset field.
        return new String(buffer, 0, size);
    }

    /**
     * Decodes with the charset field and leaves the buffer as it is.
     */
    public String decode() throws SqlException {
        return StringUtil.decode(buffer, 0, size, charset);
    }
}
