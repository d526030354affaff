package ZenteVan;

import java.io.IOException;

/**
 * The EOF packet: 0xFE, the warning count and the server status flags (the answer to
 * COM_SET_OPTION, and the end of column definitions and of rows).
 */
public class StatusResult implements CommandResult
{
    private final StatusInfo status;

    /** @param session the session answered; the packet needs nothing from it. */
    public StatusResult(StatusInfo status, Object session)
    {
        this.status = status;
    }

    public void write(PacketChannel channel) throws IOException
    {
        PacketBuffer body = new PacketBuffer();
        body.writeByte(0xFE);
        body.writeShort(status.getWarnings());
        body.writeShort(status.getStatusFlags());
        channel.writePacket(body.getBytes());
    }
}
