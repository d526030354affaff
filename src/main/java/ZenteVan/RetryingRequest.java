package ZenteVan;

/**
 * A request that is retried when an attempt fails with a retryable error.
 */
abstract class RetryingRequest extends RequestBase implements NamedTask {

  protected TableMetadataSource context;

  /**
   * Creates a request that can be retried
   * 
   * @param context
   *          The TableMetadataSource that supplies the retry settings and the
   *          logger.
   */
  protected RetryingRequest(final TableMetadataSource context) {
    this.context = context;
  }

  @Override
  public void run(final TaskWorker worker) throws Exception {

    int retryCount = 0;
    SqlException sqlException = null;

    // the Verbosity setting is read, but its value is not used
    StringUtil.toInt(this.context.quoteIdentifier("Verbosity"), 2);

    final int maxRetry = RetryPolicy.getMaxRetries(this.context);
    int waitRetryTimeInMs = RetryPolicy.getRetryDelay(this.context);

    while (true) {
      try {
        // retryCount includes the first attempt. With maxRetry 3, failures on attempts 1 to 3 are
        // retried and a failure on attempt 4 is thrown, so there are at most 1 + maxRetry
        // attempts.
        ++retryCount;
        attempt();
      } catch (SqlException e) {
        // Only errors with a retryable cause are retried; anything else, including
        // non-SqlException errors, propagates at once.
        final SqlException retryable = ExceptionFactory.findRetryable(e);
        if (retryable == null) {
          throw e;
        }
        if (retryCount <= maxRetry) {
          // the exception may override the delay
          if (ExceptionFactory.getRetryAfter(retryable) > 0) {
            waitRetryTimeInMs = ExceptionFactory.getRetryAfter(retryable);
          }

          if (context.getConfig() != null) {
            context.getConfig().log(2, Messages.RETRY_ATTEMPT,
                MessageFormatter.format("Retrying the request attempt number [{0}] after finding error: {1}",
                    retryCount, StringUtil.describe(retryable)));
          }

          // wait milliseconds before retry
          try {
            Thread.sleep(waitRetryTimeInMs);
            continue;
          } catch (InterruptedException e1) {
            ResourceScope.restoreInterrupt(e1);
            continue;
          }
        }
        // Once retries are used up, the retryable cause is thrown rather than the outer exception.
        sqlException = retryable;
      }

      if (sqlException != null) {
        throw sqlException;
      }
      // Reached only after an attempt completes without throwing.
      return;
    }
  }

  /**
   * The code that needs to be executed for each attempt.
   */
  protected abstract void attempt() throws Exception;

  @Override
  public String getName() {
    return null;
  }

}
