package ZenteVan;

/**
 * Runs the query requests of a remoting (MySQL wire protocol) client in its query context and
 * gives the answer to write to the client; the name is the component its log lines carry.
 */
abstract class AbstractExecutor
{
    protected final QueryContext context;
    protected final String logComponent;
    protected final Logger3 logger;

    protected AbstractExecutor(QueryContext context, String name, Logger3 logger)
    {
        this.context = context;
        this.logComponent = name;
        this.logger = logger;
    }

    protected abstract CommandResult execute(QueryRequest request);
}
