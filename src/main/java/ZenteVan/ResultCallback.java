package ZenteVan;

/**
 * Callback invoked during data processing.
 */
interface ResultCallback
{
	/**
	 * Called with the current state and the bFinal flag; failures surface as SqlException.
	 */
	public void process(ExecutionContext5 state, boolean bFinal)
			throws SqlException;
}
