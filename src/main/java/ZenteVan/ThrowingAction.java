/*
 * Callback with one method, execute, that may throw any exception.
 */
package ZenteVan;

public abstract interface ThrowingAction {
  public abstract void execute() throws Exception;
}
