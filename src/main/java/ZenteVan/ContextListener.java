package ZenteVan;

/**
 * Told when a script context starts on an item and when it closes, e.g. to apply the item's
 * column restrictions (odata:select) to what the script outputs.
 */
public interface ContextListener
{
	/**
	 * The context starts.
	 * @param target the item the context runs on (its input)
	 */
	public void onInit(ExecutionContext5 context, LogTarget target) throws SqlException;

	/** The context has finished. */
	public void onClose(ExecutionContext5 context) throws SqlException;
}
