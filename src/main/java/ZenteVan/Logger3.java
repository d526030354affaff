/*
 * Takes a log entry as a level, category, message and format arguments.
 */
package ZenteVan;

public interface Logger3
{
  public void log(int level, String category, String message, Object... args);
}
