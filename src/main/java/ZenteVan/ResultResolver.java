/*
 * Expands connection settings and one log sink into an array of sinks.
 */
package ZenteVan;

public interface ResultResolver
{
  LogSink2[] resolve(ConnectionSettings2 commandSettings,
      LogSink2 data) throws SqlException;
}
