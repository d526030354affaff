package ZenteVan;

/**
 * Events of an archive or compression component (ArchiveExtractor) about its entries.
 */
interface ProgressCallback
{
	/** An entry is about to be processed; setting skip[0] skips it. */
	void onItemStart(int index, boolean[] skip);

	/** An entry is done. */
	void onItemEnd(int index);

	/** An entry failed; setting skip[0] goes on with the next one. */
	void onError(String name, int code, int index, String message, boolean[] skip);

	/** The files are about to be overwritten; overwrite[0] says whether they may be. */
	void onReplace(String[] names, boolean[] overwrite);

	/** Progress: the data just handled (when written to the event), the file, the bytes done and the percentage. */
	void onProgress(byte[] data, String file, long bytesDone, int percent);
}
