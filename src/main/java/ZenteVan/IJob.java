package ZenteVan;

/**
 * One piece of work of an upload (a request of a chunked or multipart upload), run by JobRunner.
 */
interface IJob
{
	void doWork() throws Exception;
}
