package ZenteVan;

/**
 * Tells the work of a storage session (ConnectionSession) that it was cancelled.
 */
class CancellationToken
{
	private volatile boolean cancelled = false;

	public void cancel()
	{
		cancelled = true;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}
}
