package ZenteVan;

/** A command packet from a remoting (MySQL wire protocol) client: the command code and its payload. */
public class ServerCommand
{
    private static final String[] NAMES = {
        "COM_SLEEP", "COM_QUIT", "COM_INIT_DB", "COM_QUERY", "COM_FIELD_LIST", "COM_CREATE_DB",
        "COM_DROP_DB", "COM_REFRESH", "COM_SHUTDOWN", "COM_STATISTICS", "COM_PROCESS_INFO",
        "COM_CONNECT", "COM_PROCESS_KILL", "COM_DEBUG", "COM_PING", "COM_TIME", "COM_DELAYED_INSERT",
        "COM_CHANGE_USER", "COM_BINLOG_DUMP", "COM_TABLE_DUMP", "COM_CONNECT_OUT", "COM_REGISTER_SLAVE",
        "COM_STMT_PREPARE", "COM_STMT_EXECUTE", "COM_STMT_SEND_LONG_DATA", "COM_STMT_CLOSE",
        "COM_STMT_RESET", "COM_SET_OPTION", "COM_STMT_FETCH", "COM_DAEMON", "COM_BINLOG_DUMP_GTID",
        "COM_RESET_CONNECTION" };

    private final int code;
    private final byte[] payload;

    public ServerCommand(int code, byte[] payload)
    {
        this.code = code;
        this.payload = payload;
    }

    /** Reads a command packet body: the code byte, then the payload. */
    public static ServerCommand parse(byte[] body)
    {
        byte[] payload = new byte[body.length - 1];
        System.arraycopy(body, 1, payload, 0, payload.length);
        return new ServerCommand(body[0] & 0xff, payload);
    }

    public static String nameOf(int code)
    {
        return code >= 0 && code < NAMES.length ? NAMES[code] : "COM_UNKNOWN(" + code + ")";
    }

    public int getCode()
    {
        return code;
    }

    public byte[] getPayload()
    {
        return payload;
    }


    /** The payload as text (a COM_QUERY's statement, a COM_INIT_DB's schema), in UTF-8 as the session speaks it. */
    public String getText()
    {
        return new String(payload, java.nio.charset.StandardCharsets.UTF_8);
    }
}
