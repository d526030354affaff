package ZenteVan;

/**
 * The events a LogClient raises: warnings and errors with their place, property changes,
 * log lines, messages and trace events.
 */
public interface MessageHandler {

	void warning(String tag, String fileName, int lineNumber, String message);

	void propertyChanged(String propertyName, String tag, String value);

	void finished();

	void error(String tag, String fileName, int lineNumber, String message);

	void log(int level, String message);

	void message(String tag, String message);

	void traceWarning(String message, String fileName, String lineNumber, String tag);

	void warningMessage(String tag, String fileName, String message);

	void errorMessage(String tag, String fileName, String message);

	void print(String message);

	void traceError(String message, String fileName, String lineNumber, String tag);

	void event(int level, String message, int lineNumber, String property, String fileName, String propertyName,
			String tag, int second1);
}
