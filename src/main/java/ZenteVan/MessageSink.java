/*
 * Callback contract for reporting coded messages and counts tagged with a kind.
 */
package ZenteVan;

public abstract interface MessageSink
{
  public abstract void logMessage(int code, String message);
  
  public abstract void logCount(long count, int kind);
}
