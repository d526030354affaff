/*
 * Extends ServerListener with callbacks for a request, a header block, a trailer, stream end, a
 * data chunk with length, offset and buffer, and a reset.
 */
package ZenteVan;

public interface StreamListener extends ServerListener {
    void onRequest(String requestId, int headerBlockFragment, String errorMessage);

    void onHeader(int ackString, String headerBlock);

    void onTrailer(int slot, String requestId);

    void onEnd(int n);

    void onData(int n1, long length, int offset, byte[] buffer);

    void onReset(int n);
}
