package ZenteVan;

import java.io.IOException;

/**
 * The ERR packet: 0xFF, the error number, '#' and the 5-character SQLState, then the message.
 */
public class ErrorResult implements CommandResult
{
    private final ErrorInfo error;

    /**
     * @param session the session or query context that answers the error; the packet needs
     *                nothing from it (the channel keeps the sequence), so it only names the caller.
     * @param error   the error number, SQLState and message.
     */
    public ErrorResult(Object session, ErrorInfo error)
    {
        this.error = error;
    }

    public ErrorInfo getError()
    {
        return error;
    }

    public void write(PacketChannel channel) throws IOException
    {
        PacketBuffer body = new PacketBuffer();
        body.writeByte(0xFF);
        body.writeShort(error.getCode());
        body.writeString("#");
        String state = error.getSqlState() == null ? "HY000" : error.getSqlState();
        body.writeString((state + "00000").substring(0, 5));
        body.writeString(error.getMessage() == null ? "" : error.getMessage());
        channel.writePacket(body.getBytes());
    }
}
