package ZenteVan;

/**
 * The handler of one script element (a keyword such as rsb:set or api:push), run against the
 * script's execution context.
 */
public interface Executable
{
	public void execute(ExecutionContext5 context) throws SqlException;
}
