package ZenteVan;

/**
 * Receives each item a script or an operation pushes as output.
 */
public interface PushCallback
{
	public void push(ExecutionContext5 context, LogTarget item) throws SqlException;
}
