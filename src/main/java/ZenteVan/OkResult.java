package ZenteVan;

import java.io.IOException;

/**
 * The OK packet: 0x00, affected rows and last insert id (length-encoded), the server status flags
 * and the warning count.
 */
public class OkResult implements CommandResult
{
    /** SERVER_STATUS_AUTOCOMMIT: the server runs each statement on its own. */
    public static final int STATUS_AUTOCOMMIT = 0x0002;

    private final long affectedRows;
    private final long lastInsertId;

    public OkResult()
    {
        this(0, 0);
    }

    public OkResult(long affectedRows, long lastInsertId)
    {
        this.affectedRows = affectedRows;
        this.lastInsertId = lastInsertId;
    }

    public void write(PacketChannel channel) throws IOException
    {
        PacketBuffer body = new PacketBuffer();
        body.writeByte(0x00);
        body.writeLengthEncoded(affectedRows);
        body.writeLengthEncoded(lastInsertId);
        body.writeShort(STATUS_AUTOCOMMIT);
        body.writeShort(0);
        channel.writePacket(body.getBytes());
    }
}
