package ZenteVan;

/**
 * The settings and events of an XML transform component (TransformConfig) that its base
 * (BaseSettings, attachSettings) reads: strict mode, error handling, log level, whether the data
 * goes through the progress events, the text it writes and the document it is given.
 */
public interface TransformSettings
{
	boolean isReadFromProgressEvent();

	boolean isWriteToProgressEvent();

	boolean isStrictMode();

	void setStrictMode(boolean value);

	boolean isIgnoreErrors();

	void setIgnoreErrors(boolean value);

	int getLogLevel();

	/** Fires a log line when its level is at most the log level. */
	void emitTextIfLevel(String text, int level);

	/** Fires the event of a block of data. */
	void emitBlock(int error, int length, boolean[] isDone);

	void appendText(String text);

	String getContent();

	void setBody(String value);
}
