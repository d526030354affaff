/*
 * Declares three ways to handle an Executable in an ExecutionContext5: normally, with an already
 * raised SqlException, or asynchronously.
 */
package ZenteVan;

public interface StreamHandler {
	public void process(ExecutionContext5 ec, Executable e) throws SqlException;
	public void processWithError (ExecutionContext5 ec, Executable e, SqlException se) throws SqlException;
    public void processAsync(ExecutionContext5 ec, Executable e) throws SqlException;
	 
}
