package ZenteVan;

/**
 * Receives the data a stream carries, for the log: text lines and byte ranges, each under the
 * name of the stream.
 */
public interface DataLogger {

	void logText(String name, String text);

	void logData(String name, byte[] data, int offset, int count);
}
