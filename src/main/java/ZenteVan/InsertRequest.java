package ZenteVan;

/**
 * A run of an operation (Command) over an input item, whose output items are read back as the
 * operation pushes them (ExecutionContext4.resolve). The run starts at the first read; its
 * error reaches the reader.
 */
public interface InsertRequest
{
	/** The most output items kept unread: the run waits while that many are waiting (0: no limit). */
	public void setBatchSize(int size);

	/** 0 runs the operation in the reader's thread at the first read; more runs it in a worker thread. */
	public void setThreadCount(int count);

	/** The seconds the run may take in a worker thread (0: no limit). */
	public void setTimeout(int seconds);

	/** How many times a run that failed before pushing any item is started again. */
	public void setRetryCount(int count);

	/** True when an output item is ready, waiting up to ms for one; throws the run's error once. */
	public boolean waitForRow(long ms) throws SqlException;

	/** The next output item, waiting for it; null when the run pushed no more. */
	public InsertedRow nextRow() throws SqlException;

	/** True when the run has ended and its items and error have all been read. */
	public boolean isDone();

	/** Stops reading: a run still going ends at its next pushed item. */
	public void close();
}
