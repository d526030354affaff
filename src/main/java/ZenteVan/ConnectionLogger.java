/*
 * Declares the logging callbacks for pooled connections, each naming the PooledConnection2 it
 * concerns. The plain variants take only a message, while the logStatement variants also take the
 * ConnectionSettings in force, so an implementation can word or filter the entry per statement.
 * Timing calls add an elapsed count, and logCode adds an integer id. The section calls (begin,
 * end, flush, reset) carry no message and act only on the connection passed in.
 */
package ZenteVan;

public abstract interface ConnectionLogger
{
  public abstract void beginSection(PooledConnection2 conn);

  public abstract void logMessage(PooledConnection2 conn, String message);

  public abstract void logStatement(PooledConnection2 conn, ConnectionSettings pMyOpts, String message);

  /**
   * elapsedMs is a long count passed alongside the text, so implementations can record or compare
   * it separately from the message.
   */
  public abstract void logTiming(PooledConnection2 conn, long elapsedMs, String message);

  /**
   * Takes the same arguments as logTiming, separated so a slow-statement warning can be routed
   * apart from ordinary timing.
   */
  public abstract void logWarningTiming(PooledConnection2 conn, long elapsedMs, String message);

  public abstract void logStatementStart(PooledConnection2 conn, ConnectionSettings pMyOpts);

  public abstract void logStatementError(PooledConnection2 conn, ConnectionSettings pMyOpts, String message);

  public abstract void logError(PooledConnection2 conn, String message);

  public abstract void logStatementDebug(PooledConnection2 conn, ConnectionSettings pMyOpts, String message);

  public abstract void logDebug(PooledConnection2 conn, String message);

  public abstract void logStatementTrace(PooledConnection2 conn, ConnectionSettings pMyOpts, String message);

  public abstract void logStatementInfo(PooledConnection2 conn, ConnectionSettings pMyOpts, String message);

  public abstract void logStatementNotice(PooledConnection2 conn, ConnectionSettings pMyOpts, String message);

  public abstract void logStatementWarning(PooledConnection2 conn, ConnectionSettings pMyOpts, String message);

  public abstract void logStatementFatal(PooledConnection2 conn, ConnectionSettings pMyOpts, String message);

  public abstract void endSection(PooledConnection2 conn);

  public abstract void logStatementEnd(PooledConnection2 conn, ConnectionSettings pMyOpts);

  /**
   * The id is an int kept apart from the message, so entries can be matched by code rather than by
   * parsing text.
   */
  public abstract void logCode(PooledConnection2 conn, int id, String message);

  public abstract void flushSection(PooledConnection2 conn);

  public abstract void logInfo(PooledConnection2 conn, String message);

  public abstract void resetSection(PooledConnection2 conn);

  public abstract void logNotice(PooledConnection2 conn, String message);

  public abstract void logWarning(PooledConnection2 conn, String message);

  public abstract void logFatal(PooledConnection2 conn, String message);
}
