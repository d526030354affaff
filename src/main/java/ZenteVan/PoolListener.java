package ZenteVan;

/**
 * Receives the events of a TaskPool: its log messages, the life of its
 * workers and the start, end and failure of each task.
 */
public interface PoolListener
{
  void log(String message);

  void workerCreated(TaskWorker worker);

  void workerStarted(TaskWorker worker);

  void workerStopped(TaskWorker worker);

  void taskStarted(TaskWorker worker, NamedTask task);

  void taskFinished(TaskWorker worker, NamedTask task);

  void taskFailed(TaskWorker worker, NamedTask task, Exception e);
}
