package ZenteVan;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A logging scope bound to the current thread (a TaskPool worker opens one for
 * its run and closes it at the end). Exceptions a thread cannot pass on are
 * logged through logException, marked with the thread's open scope.
 */
public final class LogScope implements AutoCloseable
{
  private static final Logger LOG = Logger.getLogger("ZenteVan");
  private static final ThreadLocal<LogScope> current = new ThreadLocal<LogScope>();

  private final LogScope outer;
  private final String name;

  private LogScope(LogScope outer, String name)
  {
    this.outer = outer;
    this.name = name;
  }

  /**
   * Opens a scope on the current thread; scopes nest and must be closed in reverse order.
   */
  public static LogScope open()
  {
    LogScope scope = new LogScope(current.get(), Thread.currentThread().getName());
    current.set(scope);
    return scope;
  }

  public void close()
  {
    if (current.get() != this)
    {
      return;
    }
    if (outer == null)
    {
      current.remove();
    }
    else
    {
      current.set(outer);
    }
  }

  public static void logException(Throwable e)
  {
    LogScope scope = current.get();
    String where = scope != null ? scope.name : Thread.currentThread().getName();
    LOG.log(Level.FINE, "[" + where + "] " + e, e);
  }
}
