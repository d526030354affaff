package ZenteVan;

/**
 * Where the reading side takes the pages of rows that a download filled: the next page (waiting
 * up to waitTimeout ms, -1 without end), and gives each page back when it has read it.
 */
public interface PageSource {
	/** The next page; null when none came in time, or when the download finished and all were taken. */
	Page nextPage(int waitTimeout) throws SqlException;

	boolean hasPages() throws SqlException;

	/** Gives back a page that was read, to be filled again. */
	void recycle(ResultSink page) throws SqlException;

	void clear() throws SqlException;
}
