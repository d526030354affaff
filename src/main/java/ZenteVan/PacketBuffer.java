package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads and writes the fields of a MySQL wire-protocol packet body: little-endian fixed-size
 * integers, length-encoded integers and strings, NUL-terminated strings and raw bytes.
 */
public class PacketBuffer
{
    /** The first byte of a length-encoded NULL (text result rows). */
    public static final int NULL_MARKER = 0xFB;

    private final ByteArrayOutputStream out;
    private final byte[] in;
    private int pos;

    /** A buffer to write into. */
    public PacketBuffer()
    {
        this.out = new ByteArrayOutputStream();
        this.in = null;
    }

    /** A buffer reading the given bytes. */
    public PacketBuffer(byte[] data)
    {
        this.out = null;
        this.in = data == null ? new byte[0] : data;
    }

    public void writeByte(int value)
    {
        out.write(value & 0xff);
    }

    public void writeShort(int value)
    {
        writeFixed(value, 2);
    }

    public void writeInt3(int value)
    {
        writeFixed(value, 3);
    }

    public void writeInt(int value)
    {
        writeFixed(value & 0xffffffffL, 4);
    }

    public void writeLong(long value)
    {
        writeFixed(value, 8);
    }

    private void writeFixed(long value, int size)
    {
        for (int i = 0; i < size; i++)
        {
            out.write((int) (value >>> (8 * i)) & 0xff);
        }
    }

    /** Writes a length-encoded integer (1, 3, 4 or 9 bytes). */
    public void writeLengthEncoded(long value)
    {
        if (value >= 0 && value < 251)
        {
            writeByte((int) value);
        }
        else if (value >= 0 && value < 0x10000L)
        {
            writeByte(0xFC);
            writeFixed(value, 2);
        }
        else if (value >= 0 && value < 0x1000000L)
        {
            writeByte(0xFD);
            writeFixed(value, 3);
        }
        else
        {
            writeByte(0xFE);
            writeFixed(value, 8);
        }
    }

    /** Writes a length-encoded string; null is written as the NULL marker 0xFB. */
    public void writeLengthEncodedString(String value)
    {
        if (value == null)
        {
            writeByte(NULL_MARKER);
            return;
        }
        writeLengthEncodedBytes(value.getBytes(StandardCharsets.UTF_8));
    }

    public void writeLengthEncodedBytes(byte[] value)
    {
        writeLengthEncoded(value.length);
        writeBytes(value);
    }

    public void writeNullTerminated(String value)
    {
        writeBytes(value.getBytes(StandardCharsets.UTF_8));
        writeByte(0);
    }

    /** Writes the string's bytes with neither length nor terminator (string[EOF], string[fix]). */
    public void writeString(String value)
    {
        writeBytes(value.getBytes(StandardCharsets.UTF_8));
    }

    public void writeBytes(byte[] value)
    {
        out.write(value, 0, value.length);
    }

    public void writeZeros(int count)
    {
        for (int i = 0; i < count; i++)
        {
            out.write(0);
        }
    }

    /** The bytes written so far. */
    public byte[] getBytes()
    {
        return out.toByteArray();
    }

    public byte readByte()
    {
        need(1);
        return in[pos++];
    }

    public int readShort()
    {
        return (int) readFixed(2);
    }

    public int readInt3()
    {
        return (int) readFixed(3);
    }

    public int readInt()
    {
        return (int) readFixed(4);
    }

    public long readLong()
    {
        return readFixed(8);
    }

    private long readFixed(int size)
    {
        need(size);
        long value = 0;
        for (int i = 0; i < size; i++)
        {
            value |= (long) (in[pos++] & 0xff) << (8 * i);
        }
        return value;
    }

    /** Reads a length-encoded integer; the NULL marker gives -1. */
    public long readLengthEncoded()
    {
        int first = readByte() & 0xff;
        if (first < 251)
        {
            return first;
        }
        switch (first)
        {
        case NULL_MARKER:
            return -1;
        case 0xFC:
            return readFixed(2);
        case 0xFD:
            return readFixed(3);
        case 0xFE:
            return readFixed(8);
        default:
            throw new IllegalStateException("Invalid length-encoded integer prefix 0x" + Integer.toHexString(first) + ".");
        }
    }

    /** Reads a length-encoded string; the NULL marker gives null. */
    public String readLengthEncodedString()
    {
        byte[] bytes = readLengthEncodedBytes();
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public byte[] readLengthEncodedBytes()
    {
        long length = readLengthEncoded();
        if (length < 0)
        {
            return null;
        }
        return readBytes((int) length);
    }

    /** Reads up to the next NUL byte (or to the end when there is none). */
    public String readNullTerminated()
    {
        int start = pos;
        while (pos < in.length && in[pos] != 0)
        {
            pos++;
        }
        String value = new String(in, start, pos - start, StandardCharsets.UTF_8);
        if (pos < in.length)
        {
            pos++;
        }
        return value;
    }

    public byte[] readBytes(int count)
    {
        need(count);
        byte[] value = Arrays.copyOfRange(in, pos, pos + count);
        pos += count;
        return value;
    }

    /** Reads the rest of the body as a string (string[EOF]). */
    public String readRestString()
    {
        return new String(readBytes(remaining()), StandardCharsets.UTF_8);
    }

    public void skip(int count)
    {
        need(count);
        pos += count;
    }

    public int remaining()
    {
        return in.length - pos;
    }

    private void need(int count)
    {
        if (count < 0 || pos + count > in.length)
        {
            throw new IllegalStateException("The packet is shorter than its fields (" + (pos + count) + " > " + in.length + ").");
        }
    }
}
