package ZenteVan;

/**
 * Receives streamed byte output.
 */
public interface ByteSink {
    /**
     * Takes length bytes of chunk starting at offset, not necessarily the whole array.
     */
    void write(byte[] chunk, int offset, int length);

    void flush();
}
