package ZenteVan;

/**
 * Listener of a FileWrapper.
 */
public interface FileEventSink
{
	/** Progress of the encoding or decoding, in percent. */
	void onWindowUpdate(int percent);
}
