package ZenteVan;

/** Routes the commands of a remoting (MySQL wire protocol) client that need no handler of their own. */
abstract class CommandRouterBase
{
    protected final ServerSession session;
    protected final int options;
    protected final Logger3 logger;

    protected CommandRouterBase(ExecutionController controller, Logger3 logger)
    {
        this.session = controller.getSession();
        this.options = controller.getOptions();
        this.logger = logger;
    }

    public abstract CommandResult route(ServerCommand command) throws Exception;
}
