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
    private final int status;

    public OkResult()
    {
        this(0, 0);
    }

    public OkResult(long affectedRows, long lastInsertId)
    {
        this(affectedRows, lastInsertId, STATUS_AUTOCOMMIT);
    }

    public OkResult(long affectedRows, long lastInsertId, int status)
    {
        this.affectedRows = affectedRows;
        this.lastInsertId = lastInsertId;
        this.status = status;
    }

    public void write(PacketChannel channel) throws IOException
    {
        PacketBuffer body = new PacketBuffer();
        body.writeByte(0x00);
        body.writeLengthEncoded(affectedRows);
        body.writeLengthEncoded(lastInsertId);
        body.writeShort(status);
        body.writeShort(0);
        channel.writePacket(body.getBytes());
    }
}
