package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes MySQL wire-protocol packets on a client connection's streams, keeping the
 * sequence id: each command from the client starts a new sequence, and each packet of the
 * exchange takes the next id. Bodies of 0xFFFFFF bytes or more are split over several packets.
 */
public class PacketChannel
{
    private final InputStream in;
    private final OutputStream out;
    private int sequence;

    public PacketChannel(InputStream in, OutputStream out)
    {
        this.in = in;
        this.out = out;
    }

    /**
     * Reads one whole body (joining continued packets); null when the client has closed the
     * connection before a new packet.
     */
    public byte[] readPacket() throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int length;
        boolean first = true;
        do
        {
            byte[] header = new byte[4];
            if (!readFully(header, first))
            {
                return null;
            }
            first = false;
            length = (header[0] & 0xff) | (header[1] & 0xff) << 8 | (header[2] & 0xff) << 16;
            this.sequence = ((header[3] & 0xff) + 1) & 0xff;
            byte[] chunk = new byte[length];
            readFully(chunk, false);
            body.write(chunk, 0, length);
        }
        while (length == BasePacket.MAX_BODY);
        return body.toByteArray();
    }

    private boolean readFully(byte[] buffer, boolean endAllowed) throws IOException
    {
        int done = 0;
        while (done < buffer.length)
        {
            int n = in.read(buffer, done, buffer.length - done);
            if (n < 0)
            {
                if (endAllowed && done == 0)
                {
                    return false;
                }
                throw new EOFException("The client closed the connection inside a packet.");
            }
            done += n;
        }
        return true;
    }

    /** Writes one body as the next packet(s) of the sequence. */
    public void writePacket(byte[] body) throws IOException
    {
        int offset = 0;
        while (true)
        {
            int length = Math.min(BasePacket.MAX_BODY, body.length - offset);
            out.write(length & 0xff);
            out.write((length >>> 8) & 0xff);
            out.write((length >>> 16) & 0xff);
            out.write(sequence);
            sequence = (sequence + 1) & 0xff;
            out.write(body, offset, length);
            offset += length;
            if (length < BasePacket.MAX_BODY)
            {
                break;
            }
        }
    }

    public void flush() throws IOException
    {
        out.flush();
    }

    /** Starts a new sequence (a new command from the client). */
    public void resetSequence()
    {
        this.sequence = 0;
    }

    public int getSequence()
    {
        return sequence;
    }
}
