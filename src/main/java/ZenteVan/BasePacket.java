package ZenteVan;

import java.util.Arrays;

/**
 * A MySQL wire-protocol packet: a 3-byte little-endian body length, a 1-byte sequence id, then the
 * body, whose first byte is the packet type (the command code from a client; 0x00 OK, 0xFF ERR,
 * 0xFE EOF or the protocol version 10 from the server) followed by the payload.
 */
public class BasePacket
{
    /** The largest body one packet carries; longer bodies continue in further packets. */
    public static final int MAX_BODY = 0xFFFFFF;

    private int packetType;
    private int sequenceId;
    private byte[] payload = new byte[0];

    public int getPacketType()
    {
        return packetType;
    }

    public void setPacketType(int packetType)
    {
        this.packetType = packetType & 0xff;
    }

    public int getSequenceId()
    {
        return sequenceId;
    }

    public void setSequenceId(int sequenceId)
    {
        this.sequenceId = sequenceId & 0xff;
    }

    public byte[] getPayload()
    {
        return payload;
    }

    public void setPayload(byte[] payload)
    {
        this.payload = payload == null ? new byte[0] : payload;
    }

    /** The header and body of this packet. */
    public byte[] toBytes()
    {
        int length = payload.length + 1;
        if (length > MAX_BODY)
        {
            throw new IllegalStateException("The packet body is longer than one packet carries.");
        }
        byte[] data = new byte[4 + length];
        data[0] = (byte) length;
        data[1] = (byte) (length >>> 8);
        data[2] = (byte) (length >>> 16);
        data[3] = (byte) sequenceId;
        data[4] = (byte) packetType;
        System.arraycopy(payload, 0, data, 5, payload.length);
        return data;
    }

    /** Reads the header and body of one packet. */
    public void fromBytes(byte[] data)
    {
        if (data == null || data.length < 5)
        {
            throw new IllegalArgumentException("A packet has a 4-byte header and a body of at least one byte.");
        }
        int length = (data[0] & 0xff) | (data[1] & 0xff) << 8 | (data[2] & 0xff) << 16;
        if (length < 1 || data.length < 4 + length)
        {
            throw new IllegalArgumentException("The packet header gives a body length of " + length + " but " + (data.length - 4) + " bytes follow.");
        }
        this.sequenceId = data[3] & 0xff;
        this.packetType = data[4] & 0xff;
        this.payload = Arrays.copyOfRange(data, 5, 4 + length);
    }
}
