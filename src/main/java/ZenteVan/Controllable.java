/*
 * Declares a lifecycle contract: start and stop with a ConnectionContext, add or remove
 * InsertedRow listeners, and report whether running, paused or closed.
 */
package ZenteVan;

public interface Controllable
{
  public void start(ConnectionContext context) throws SqlException;

  public void addListener(InsertedRow listener) throws SqlException;

  public void removeListener(InsertedRow listener) throws SqlException;

  public boolean isRunning();

  public boolean isPaused();

  public boolean isClosed();

  public void stop(ConnectionContext context) throws SqlException;
}
