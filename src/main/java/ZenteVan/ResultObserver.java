package ZenteVan;

/**
 * Told by a ResultStreamReader when the work it was started for (an upload, a delete) is over,
 * and with what error; the caller waits for that (waitForCompletion) and reads error.
 */
public class ResultObserver
{
	/** The error message of the work, or null when it succeeded. */
	public volatile String error;

	private boolean completed;

	public synchronized void complete(String error)
	{
		this.error = error;
		this.completed = true;
		notifyAll();
	}

	public synchronized boolean isCompleted()
	{
		return completed;
	}

	/** Waits until the work is over. */
	public synchronized void waitForCompletion()
	{
		while (!completed)
		{
			try
			{
				wait(100);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				if (error == null)
				{
					error = "Interrupted.";
				}
				return;
			}
		}
	}
}
