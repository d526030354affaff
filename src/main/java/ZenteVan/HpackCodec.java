package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * HPACK (RFC 7541) header compression for HTTP/2: decodes header blocks (static and dynamic
 * table, Huffman-coded strings, table size updates) and encodes header lists as literals that
 * are not indexed (so the peer's table is never used), naming the static table's entries by index.
 */
class HpackCodec {
    private static final String STATIC = ":authority;:method=GET;:method=POST;:path=/;:path=/index.html;:scheme=http;"
            + ":scheme=https;:status=200;:status=204;:status=206;:status=304;:status=400;:status=404;:status=500;"
            + "accept-charset;accept-encoding=gzip, deflate;accept-language;accept-ranges;accept;"
            + "access-control-allow-origin;age;allow;authorization;cache-control;content-disposition;content-encoding;"
            + "content-language;content-length;content-location;content-range;content-type;cookie;date;etag;expect;"
            + "expires;from;host;if-match;if-modified-since;if-none-match;if-range;if-unmodified-since;last-modified;"
            + "link;location;max-forwards;proxy-authenticate;proxy-authorization;range;referer;refresh;retry-after;"
            + "server;set-cookie;strict-transport-security;transfer-encoding;user-agent;vary;via;www-authenticate";

    /** Code lengths of the canonical Huffman code of RFC 7541 Appendix B, symbols 0..256 (EOS). */
    private static final String HUFFMAN_LENGTHS = "13,23,28,28,28,28,28,28,28,24,30,28,28,30,28,28,28,28,28,28,28,28,30,28,28,28,28,28,28,28,28,28,6,10,10,12,"
            + "13,6,8,11,10,10,8,11,8,6,6,6,5,5,5,6,6,6,6,6,6,6,7,8,15,6,12,10,13,6,7,7,7,7,7,7,"
            + "7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,8,7,8,13,19,13,14,6,15,5,6,5,6,5,6,6,6,5,7,7,"
            + "6,6,6,5,6,7,6,5,5,6,7,7,7,7,7,15,11,14,13,28,20,22,20,20,22,22,22,23,22,23,23,23,23,23,24,23,"
            + "24,24,22,23,24,23,23,23,23,21,22,23,22,23,23,24,22,21,20,22,22,23,23,21,23,22,22,24,21,22,23,23,21,21,22,21,"
            + "23,22,23,23,20,22,22,22,23,22,22,23,26,26,20,19,22,23,22,25,26,26,26,27,27,26,24,25,19,21,26,27,27,26,27,24,"
            + "21,21,26,26,28,27,27,27,20,24,20,21,22,21,21,23,22,22,25,25,24,24,26,23,26,27,26,26,27,27,27,27,27,28,27,27,"
            + "27,27,27,26,30";

    static final String[][] STATIC_TABLE;
    private static final int[] CODES = new int[257];
    private static final int[] LENGTHS = new int[257];

    static {
        String[] entries = STATIC.split(";");
        STATIC_TABLE = new String[entries.length][];
        for (int i = 0; i < entries.length; i++) {
            int eq = entries[i].indexOf('=', 1);
            STATIC_TABLE[i] = eq < 0 ? new String[] { entries[i], "" }
                    : new String[] { entries[i].substring(0, eq), entries[i].substring(eq + 1) };
        }
        String[] lengths = HUFFMAN_LENGTHS.split(",");
        for (int i = 0; i < 257; i++) {
            LENGTHS[i] = Integer.parseInt(lengths[i]);
        }
        // canonical code: by length, then by symbol
        int code = 0;
        int previous = 0;
        for (int length = 1; length <= 30; length++) {
            for (int symbol = 0; symbol < 257; symbol++) {
                if (LENGTHS[symbol] == length) {
                    code <<= (length - previous);
                    previous = length;
                    CODES[symbol] = code++;
                }
            }
        }
    }

    private final LinkedList<String[]> dynamicTable = new LinkedList<String[]>();
    private int tableSize;
    private int maxTableSize = 4096;

    public void reset() {
        dynamicTable.clear();
        tableSize = 0;
        maxTableSize = 4096;
    }

    /** Sets the largest size the dynamic table may have (SETTINGS_HEADER_TABLE_SIZE). */
    public void setMaxTableSize(int size) {
        maxTableSize = size;
        evict(0);
    }

    public int getTableSize() {
        return tableSize;
    }

    // ------------------------------------------------------------------ encoding

    /** Encodes name/value pairs (names in lower case) as a header block. */
    public byte[] encode(List<String[]> headers) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String[] header : headers) {
            String name = header[0].toLowerCase();
            int index = 0;
            for (int i = 0; i < STATIC_TABLE.length; i++) {
                if (STATIC_TABLE[i][0].equals(name)) {
                    if (STATIC_TABLE[i][1].equals(header[1])) {
                        index = -(i + 1);
                        break;
                    }
                    if (index == 0) {
                        index = i + 1;
                    }
                }
            }
            if (index < 0) {
                writeInt(out, 0x80, 7, -index); // indexed field
            } else {
                writeInt(out, 0x00, 4, index); // literal without indexing
                if (index == 0) {
                    writeString(out, name);
                }
                writeString(out, header[1]);
            }
        }
        return out.toByteArray();
    }

    static void writeInt(ByteArrayOutputStream out, int firstBits, int prefix, int value) {
        int max = (1 << prefix) - 1;
        if (value < max) {
            out.write(firstBits | value);
            return;
        }
        out.write(firstBits | max);
        value -= max;
        while (value >= 0x80) {
            out.write((value & 0x7f) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    private static void writeString(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeInt(out, 0x00, 7, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    /** Huffman-codes the bytes (RFC 7541 5.2), padding the last byte with the EOS prefix. */
    public static byte[] huffmanEncode(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long bits = 0;
        int count = 0;
        for (byte b : data) {
            int symbol = b & 0xff;
            bits = (bits << LENGTHS[symbol]) | CODES[symbol];
            count += LENGTHS[symbol];
            while (count >= 8) {
                count -= 8;
                out.write((int) (bits >>> count));
            }
        }
        if (count > 0) {
            out.write((int) ((bits << (8 - count)) | (0xff >>> count)));
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ decoding

    /** Decodes a complete header block into name/value pairs, updating the dynamic table. */
    public List<String[]> decode(byte[] block, int offset, int length) throws IOException {
        List<String[]> headers = new ArrayList<String[]>();
        int[] pos = { offset };
        int end = offset + length;
        while (pos[0] < end) {
            int b = block[pos[0]] & 0xff;
            if ((b & 0x80) != 0) {
                headers.add(entry(readInt(block, pos, end, 7)));
            } else if ((b & 0xc0) == 0x40) {
                String[] header = readLiteral(block, pos, end, 6);
                headers.add(header);
                add(header);
            } else if ((b & 0xe0) == 0x20) {
                int size = readInt(block, pos, end, 5);
                if (size > 4096 && size > maxTableSize) {
                    throw new IOException("HPACK: table size update beyond the limit.");
                }
                maxTableSize = size;
                evict(0);
            } else {
                headers.add(readLiteral(block, pos, end, 4)); // without indexing / never indexed
            }
        }
        return headers;
    }

    private String[] readLiteral(byte[] block, int[] pos, int end, int prefix) throws IOException {
        int index = readInt(block, pos, end, prefix);
        String name = index == 0 ? readString(block, pos, end) : entry(index)[0];
        return new String[] { name, readString(block, pos, end) };
    }

    private String[] entry(int index) throws IOException {
        if (index >= 1 && index <= STATIC_TABLE.length) {
            return STATIC_TABLE[index - 1];
        }
        int dynamic = index - STATIC_TABLE.length - 1;
        if (index < 1 || dynamic >= dynamicTable.size()) {
            throw new IOException("HPACK: invalid table index " + index + ".");
        }
        return dynamicTable.get(dynamic);
    }

    private void add(String[] header) {
        int size = entrySize(header);
        evict(size);
        if (size <= maxTableSize) {
            dynamicTable.addFirst(header);
            tableSize += size;
        }
    }

    private void evict(int room) {
        while (!dynamicTable.isEmpty() && tableSize + room > maxTableSize) {
            tableSize -= entrySize(dynamicTable.removeLast());
        }
    }

    private static int entrySize(String[] header) {
        return header[0].getBytes(StandardCharsets.UTF_8).length + header[1].getBytes(StandardCharsets.UTF_8).length + 32;
    }

    static int readInt(byte[] block, int[] pos, int end, int prefix) throws IOException {
        if (pos[0] >= end) {
            throw new IOException("HPACK: truncated header block.");
        }
        int max = (1 << prefix) - 1;
        int value = block[pos[0]++] & max;
        if (value < max) {
            return value;
        }
        int shift = 0;
        while (true) {
            if (pos[0] >= end || shift > 28) {
                throw new IOException("HPACK: bad integer.");
            }
            int b = block[pos[0]++] & 0xff;
            long next = value + ((long) (b & 0x7f) << shift);
            if (next > Integer.MAX_VALUE) {
                throw new IOException("HPACK: bad integer.");
            }
            value = (int) next;
            shift += 7;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    private static String readString(byte[] block, int[] pos, int end) throws IOException {
        if (pos[0] >= end) {
            throw new IOException("HPACK: truncated header block.");
        }
        boolean huffman = (block[pos[0]] & 0x80) != 0;
        int length = readInt(block, pos, end, 7);
        if (length > end - pos[0]) {
            throw new IOException("HPACK: truncated string.");
        }
        int start = pos[0];
        pos[0] += length;
        if (!huffman) {
            return new String(block, start, length, StandardCharsets.UTF_8);
        }
        return new String(huffmanDecode(block, start, length), StandardCharsets.UTF_8);
    }

    /** Decodes Huffman-coded bytes; the padding must be at most 7 bits of the EOS prefix (all ones). */
    public static byte[] huffmanDecode(byte[] data, int offset, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long bits = 0;
        int count = 0;
        int end = offset + length;
        int i = offset;
        while (true) {
            while (count < 30 && i < end) {
                bits = (bits << 8) | (data[i++] & 0xff);
                count += 8;
            }
            if (count == 0) {
                break;
            }
            int symbol = -1;
            for (int len = 5; len <= Math.min(30, count); len++) {
                int code = (int) ((bits >>> (count - len)) & ((1L << len) - 1));
                symbol = lookup(code, len);
                if (symbol >= 0) {
                    count -= len;
                    break;
                }
            }
            if (symbol < 0) {
                // what is left must be padding: fewer than 8 bits, all ones
                long mask = (1L << count) - 1;
                if (i < end || count > 7 || (bits & mask) != mask) {
                    throw new IOException("HPACK: bad Huffman code.");
                }
                break;
            }
            if (symbol == 256) {
                throw new IOException("HPACK: EOS in Huffman string.");
            }
            out.write(symbol);
        }
        return out.toByteArray();
    }

    private static int lookup(int code, int length) {
        for (int symbol = 0; symbol < 257; symbol++) {
            if (LENGTHS[symbol] == length && CODES[symbol] == code) {
                return symbol;
            }
        }
        return -1;
    }
}
