/*
 * Contract for a named task that runs against a TaskWorker and may throw any exception.
 */
package ZenteVan;

public interface NamedTask {
  void run(final TaskWorker taskWorker) throws Exception;

  String getName();
}
