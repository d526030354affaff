package ZenteVan;

/**
 * The retry settings of a request: how often a retryable failure is retried
 * (MaximumRequestRetries) and how long to wait before each retry (RetryWaitTime, ms).
 */
final class RetryPolicy {

  static final int DEFAULT_MAX_RETRIES = 4;
  static final int DEFAULT_RETRY_DELAY = 2000;

  private RetryPolicy() {
  }

  public static int getMaxRetries(final TableMetadataSource context) {
    return readInt(context, "MaximumRequestRetries", DEFAULT_MAX_RETRIES);
  }

  public static int getRetryDelay(final TableMetadataSource context) {
    return readInt(context, "RetryWaitTime", DEFAULT_RETRY_DELAY);
  }

  // TableMetadataSource hands out connection properties through quoteIdentifier(name)
  private static int readInt(final TableMetadataSource context, final String name, final int defaultValue) {
    if (context == null) {
      return defaultValue;
    }
    final String value = context.quoteIdentifier(name);
    if (value == null || value.trim().length() == 0) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }
}
