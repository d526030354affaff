package ZenteVan;

/**
 * A worker thread of a TaskPool; handed to each task it runs (NamedTask.run)
 * and to the pool's listener.
 */
public interface TaskWorker
{
}
