package ZenteVan;

/**
 * COM_STMT_SEND_LONG_DATA from a remoting client: a chunk of data for one parameter of a prepared
 * statement (statement id int4, parameter index int2, then the data).
 */
public class BindParam
{
    public static final int COM_STMT_SEND_LONG_DATA = 24;

    private final int command;
    private final long handle;
    private final int paramIndex;
    private final byte[] data;

    public BindParam(int command, long handle, int paramIndex, byte[] data)
    {
        this.command = command;
        this.handle = handle;
        this.paramIndex = paramIndex;
        this.data = data;
    }

    public static BindParam parse(ServerCommand command)
    {
        PacketBuffer in = new PacketBuffer(command.getPayload());
        long handle = in.readInt() & 0xffffffffL;
        int index = in.readShort();
        return new BindParam(command.getCode(), handle, index, in.readBytes(in.remaining()));
    }

    public static String commandName(int command)
    {
        return ServerCommand.nameOf(command);
    }

    public int getCommand()
    {
        return command;
    }

    /** The statement id. */
    public long getHandle()
    {
        return handle;
    }

    public int getParamIndex()
    {
        return paramIndex;
    }

    public byte[] getData()
    {
        return data;
    }
}
