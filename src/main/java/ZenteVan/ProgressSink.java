package ZenteVan;

/**
 * Takes the progress of an archive operation (see ProgressCallbackAdapter).
 */
interface ProgressSink
{
	void onProgress(long bytesDone, int percent);
}
