package ZenteVan;

/**
 * The driver's logger: messages with a level (lower is more important) and the component
 * (log category) they belong to. A category may also be given by its name (the Messages names).
 */
public interface Logger2 {

	/** The highest level written. */
	int getLevel();

	/** True when a message of the level and component would be written. */
	boolean isLoggable(int level, LogComponent component);

	/** Writes the message, its {0}-style placeholders filled from the arguments. */
	void log(int level, LogComponent component, String message, Object... args);

	/** Writes the bytes from offset to end (exclusive) in hexadecimal. */
	void logHexDump(int level, LogComponent component, byte[] bytes, int offset, int end);

	/** Writes the error with its class and root cause; level 0 is written even when filtered. */
	void logThrowable(int level, LogComponent component, Throwable t);

	default void log(int level, String category, String message, Object... args) {
		log(level, category == null ? null : new LogComponent(category), message, args);
	}

	default void logThrowable(int level, String category, Throwable t) {
		logThrowable(level, category == null ? null : new LogComponent(category), t);
	}
}
