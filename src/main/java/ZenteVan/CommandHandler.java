package ZenteVan;

/**
 * A handler of one kind of command of a remoting (MySQL wire protocol) session: it runs the
 * command on the session and gives the answer to write on the session's channel.
 */
abstract class CommandHandler
{
    protected final ServerSession context;
    protected final PacketChannel channel;
    protected final Logger3 logger;

    protected CommandHandler(ServerSession context, PacketChannel channel)
    {
        this.context = context;
        this.channel = channel;
        this.logger = context.getLogger();
    }

    /** Handles COM_STMT_SEND_LONG_DATA. */
    public abstract CommandResult appendParameter(BindParam param) throws Exception;
}
