package ZenteVan;

/**
 * Per-thread interrupt bookkeeping: a thread that sets detectInterrupt has an
 * interrupted wait (SysUtil.waitFor) recorded in threadInterrupted.
 */
class ThreadState
{
  public static final ThreadLocal<Boolean> detectInterrupt = ThreadLocal.withInitial(() -> Boolean.FALSE);

  public static final ThreadLocal<Boolean> threadInterrupted = ThreadLocal.withInitial(() -> Boolean.FALSE);
}
