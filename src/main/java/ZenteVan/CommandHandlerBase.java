package ZenteVan;

/**
 * A handler of a remoting (MySQL wire protocol) command that runs against the client's session
 * (the handle) and answers with the session's status flags (the options).
 */
abstract class CommandHandlerBase
{
    protected final ServerSession handle;
    protected final int options;
    protected final Logger3 logger;

    protected CommandHandlerBase(ExecutionController controller, Logger3 logger)
    {
        this.handle = controller.getSession();
        this.options = controller.getOptions();
        this.logger = logger;
    }

    public abstract CommandResult execute(ServerCommand command) throws Exception;
}
