package ZenteVan;

/**
 * An operation of the provider (a REST call, a sys_* listing...), run against the operation's
 * context: it reads its inputs there and pushes its output items.
 */
public interface Command
{
	/** The operation's name. */
	public String getName();

	public void execute(ExecutionContext4 context) throws SqlException;
}
