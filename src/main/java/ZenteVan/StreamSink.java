package ZenteVan;

/**
 * Receives the data a stream component produces (decoded or encoded bytes).
 */
interface StreamSink
{
	void write(byte[] data, int offset, int length);
}
