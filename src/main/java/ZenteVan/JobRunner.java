package ZenteVan;

/**
 * Runs a job of a storage session (IJob: a request of an upload), again after a retryable
 * failure (MaximumRequestRetries times at most, RetryWaitTime ms apart, or as long as the
 * error's retry-after says), until the session is cancelled. Other failures reach the caller.
 */
final class JobRunner
{
	private JobRunner()
	{
	}

	static void run(ConnectionSession session, IJob job) throws SqlException
	{
		ConnectionSettings2 connection = session.getConnection();
		int maxRetries = RetryPolicy.getMaxRetries(connection);
		int delay = RetryPolicy.getRetryDelay(connection);
		for (int attempt = 1;; attempt++)
		{
			CancellationToken cancellation = session.getCancellation();
			if (cancellation != null && cancellation.isCancelled())
				throw ExceptionBuilder.error("The operation was cancelled.");
			try
			{
				job.doWork();
				return;
			}
			catch (Exception e)
			{
				SqlException error = e instanceof SqlException ? (SqlException) e : ExceptionFactory.wrap(e);
				SqlException retryable = ExceptionFactory.findRetryable(error);
				if (retryable == null || attempt > maxRetries)
					throw error;
				int wait = ExceptionFactory.getRetryAfter(retryable) > 0 ? ExceptionFactory.getRetryAfter(retryable) : delay;
				Logger2 logger = connection == null ? null : connection.getLogger();
				if (logger != null)
					logger.log(2, Messages.RETRY_ATTEMPT, "Retrying the request attempt number [{0}] after finding error: {1}",
							attempt, StringUtil.describe(retryable));
				try
				{
					Thread.sleep(wait);
				}
				catch (InterruptedException interrupted)
				{
					ResourceScope.restoreInterrupt(interrupted);
					throw ExceptionFactory.wrap(interrupted);
				}
			}
		}
	}
}
