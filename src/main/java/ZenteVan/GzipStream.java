/*
 * Reads gzip data by wrapping the source in a pushback stream and letting the InflatingInputStream
 * base inflate the body. readHeader must run before the body is read. It checks the magic bytes,
 * the method and the reserved flags, records the modification time, name and comment, skips the
 * extra field and the header CRC, and starts the Crc32 that readTrailer compares with the stored
 * CRC. resetInflater hands unread compressed bytes back to the pushback stream so that what
 * follows can be read with a new InflaterEngine.
 */
package ZenteVan;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class GzipStream extends InflatingInputStream
{
    private static int trailerLength = 8;
    private String fileName = "";
    private String comment = "";
    private int modifiedSeconds = 0;
    private long expectedCrc = -1;
    private InputStream sourceStream = null;
    private long markOffset = 0;

    String getFileName() { return fileName; }
    String getComment() { return comment; }
    long getModifiedMillis() { return ((long) modifiedSeconds) * 1000; }

    private static PushbackInputStream wrapPushback(InputStream in, int size)
    {
        // An existing pushback stream is reused so that bytes already pushed back stay visible.
        // Any other stream is wrapped in a new one with the given buffer size.
        return (in instanceof PushbackInputStream) ? (PushbackInputStream) in : new PushbackInputStream(in, size);
    }

    public GzipStream(InputStream in) throws IOException
    {
        super(wrapPushback(in, 4096), new InflaterEngine(), 4096);
        sourceStream = in;
        setCloseUnderlying(true);
    }

    private String readZeroTerminated(String charset) throws IOException
    {
        ByteOutputBuffer nameBuffer = new ByteOutputBuffer();
        int b, count = 0;
        // Bytes are collected up to the zero terminator. If the stream ends first, error 102 is
        // raised. Without a charset the bytes are decoded by bytesToString; otherwise the named
        // charset is used.
        while (((b = input.read()) > 0) && (count++ < 500))
            nameBuffer.appendByte((byte) (b & 0xff));
        bytesConsumed += count + ((b > 0) ? 0 : 1);
        if ((b == -1) || (count == 500))
            throw new As3Exception(102, "File name unreadable.");
        else
            return ArrayUtils.isEmpty(charset)
                ? ArrayUtils.bytesToString(nameBuffer.toArray())
                : ArrayUtils.decodeBytes(nameBuffer.toArray(), 0, nameBuffer.length(), charset);
    }

    public boolean hasAvailable()
    {
        try
        {
            return input.available() > 0;
        }
        catch (IOException exp)
        {
            return false;
        }
    }

    long getExpectedCrc() { return expectedCrc; }

    /// Reads the CRC stored in the last four bytes of the source, then restores the position.
    public void readTrailerCrc()
    {
        try
        {
            // The mark leaves room for everything available, so reset can come back here after the
            // trailer bytes are read.
            if (sourceStream.markSupported())
                sourceStream.mark(sourceStream.available() + 1);

            // Skips to the last four bytes that the stream reports as available and reads them as
            // the stored CRC, masked to an unsigned 32-bit value. Any exception is swallowed and
            // leaves expectedCrc unchanged.
            long toSkip = sourceStream.available() - 4;
            long skipped = sourceStream.skip(toSkip);
            if (Math.abs(skipped) == toSkip)
            {
                byte[] buffer = new byte[4];
                sourceStream.read(buffer, 0, 4);
                expectedCrc = bytesToInt(buffer, 0, 4) & 0xffffffffL;
                if (sourceStream.markSupported())
                    sourceStream.reset();
                else
                    sourceStream.skip((-skipped) - 4);
            }
            else
            {
                if (sourceStream.markSupported())
                    sourceStream.reset();
                else
                    sourceStream.skip(-skipped);
            }
        }
        catch (Exception exp)
        {
        }
    }

    public void readHeader(String lang) throws IOException
    {
        // The first four bytes must be the gzip magic 0x1f 0x8b, compression method 8, and a flag
        // byte with its top three reserved bits clear. Anything else raises error 102.
        int id1 = input.read();
        if (id1 != 0x1f)
            throw new As3Exception(102, "The GZIP header is invalid.");

        int id2 = input.read();
        if (id2 != 0x8b)
            throw new As3Exception(102, "The GZIP header is invalid.");

        int cm = input.read();
        if (cm != 8)
            throw new As3Exception(102, "The GZIP header is invalid.");

        int flg = input.read();
        if ((flg & 0xe0) != 0)
            throw new As3Exception(102, "The GZIP header is invalid.");
        
        bytesConsumed += 4;

        // The four-byte modification time in seconds comes next, followed by the extra-flags byte
        // and the OS byte, which are read and ignored.
        modifiedSeconds = readInt();
        readByte();
        readByte();

        // For FEXTRA, a little-endian two-byte length is read and then that many bytes are skipped
        // one by one. For example, bytes 0x06 and 0x00 give a length of 6.
        if ((flg & 0x04) != 0)
        {
            int xllen = input.read();
            bytesConsumed += 1;
            if (xllen == -1)
                throw new As3Exception(102, "The GZIP header is invalid.");
            xllen &= 0xff;

            int xhlen = input.read();
            bytesConsumed += 1;
            if (xhlen == -1)
                throw new As3Exception(102, "The GZIP header is invalid.");

            xhlen = (xhlen & 0xff) << 8;
            byte[] buffer = new byte[xllen + xhlen];
            for (int i = 0; i < buffer.length; i++)
                readByte();
        }

        // When their flags are set, FNAME and then FCOMMENT are read as zero-terminated strings.
        // FHCRC adds two bytes, which are skipped.
        if ((flg & 0x08) != 0)
            fileName = readZeroTerminated(lang);

        if ((flg & 0x10) != 0)
            comment = readZeroTerminated(lang);

        if ((flg & 0x02) != 0)
        {
            readByte();
            readByte();
        }
        checksum = new Crc32();
    }

    /// Gives the decoder a pushback buffer of at least length bytes.
    void setPushbackLength(int length)
    {
        if (length > 4096)
            input = new PushbackInputStream(input, length);
    }

    /// Reads through the rest of the current entry, up to and with its trailer.
    public void finish() throws IOException
    {
        byte[] rest = new byte[4096];
        while (!isFinished() && read(rest, 0, rest.length) >= 0)
        {
        }
    }

    public void resetInflater() throws IOException
    {
        // Bytes the inflater still holds are pushed back and subtracted from bytesConsumed, so
        // they are read again by what follows. The pushback buffer must be large enough for them,
        // and setPushbackLength can enlarge it.
        byte[] buffer = inflater.getRemainingInput();
        ((PushbackInputStream) input).unread(buffer, 0, buffer.length);
        bytesConsumed -= buffer.length;
        inflater = new InflaterEngine();
    }

    @Override
    protected void readTrailer() throws IOException
    {
        // The eight-byte trailer holds the CRC-32 followed by the input size. Only the CRC is
        // checked, and a mismatch raises error 127.
        byte[] buffer = readBytes(trailerLength);
        long crc = bytesToInt(buffer, 0, 4) & ~0;
        long totalIn = (bytesToInt(buffer, 4, 4) & 0xffffffffL);
        if ((crc != checksum.getValue()))
            throw new As3Exception(127, "The CRC-32 checksum is incorrect.");
    }

    @Override
    public void close() throws IOException
    {
        // A second close does nothing. When storedCrc is nonzero and a checksum exists, the two
        // must match or error 127 is raised. The source is closed only if closeUnderlying is set,
        // which the constructor turns on.
        if (closed)
            return;
        if ((storedCrc != 0) && (checksum != null))
            if (storedCrc != checksum.getValue())
                throw new As3Exception(127, "The CRC checksum is incorrect.");
        if (closeUnderlying)
            input.close();
        closed = true;
    }
}
