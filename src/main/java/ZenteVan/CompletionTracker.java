package ZenteVan;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Follows the chunk tasks of a parallel upload (ChunkedUploader and its variants) on their
 * TaskPool: how many have ended (finished or failed), and the error of a failed one.
 */
class CompletionTracker implements PoolListener
{
	private volatile Exception error;
	private final AtomicInteger completedCount = new AtomicInteger(0);

	@Override
	public void log(String message)
	{
		ConnectionSession.debugLog(message);
	}

	@Override
	public void workerCreated(TaskWorker worker)
	{
	}

	@Override
	public void workerStarted(TaskWorker worker)
	{
	}

	@Override
	public void workerStopped(TaskWorker worker)
	{
	}

	@Override
	public void taskStarted(TaskWorker worker, NamedTask task)
	{
	}

	@Override
	public void taskFinished(TaskWorker worker, NamedTask task)
	{
		completedCount.incrementAndGet();
	}

	@Override
	public void taskFailed(TaskWorker worker, NamedTask task, Exception e)
	{
		// the pool ends a failed task with taskFinished too: it is counted there
		error = e;
	}

	/** The error of a failed task, or null. */
	public Exception getError()
	{
		return error;
	}

	/** The number of tasks that have ended. */
	public int getCompletedCount()
	{
		return completedCount.get();
	}
}
