package ZenteVan;

/**
 * Log events a ParserEngine sends to its ParserAdapter.
 */
public interface EventSink
{
	void logLine(String arg1, String arg2, int arg3, String arg4);

	void logTriple(String arg1, String arg2, String arg3);

	void flush();

	void logLineWithTag(String arg1, String arg2, int arg3, String arg4);

	void logCode(int arg1, String arg2);

	void logPair(String arg1, String arg2);

	void logQuad(String arg1, String arg2, String arg3, String arg4);

	void logTripleWithTag(String arg1, String arg2, String arg3);

	void logTripleWithNote(String arg1, String arg2, String arg3);

	void logMessage(String message);

	void logQuadWithTag(String arg1, String arg2, String arg3, String arg4);

	void logRecord(int arg1, String arg2, int arg3, String arg4, String arg5, String arg6, String arg7, int arg8);
}
