/*
 * Declares the callbacks a listener implements to receive client-side notifications. There is one
 * method per event kind, and each carries its details as strings, numbers, byte arrays or arrays.
 * Nothing in the interface fixes an order between the callbacks. Array-typed parameters are passed
 * by reference, so an element an implementation assigns is visible to the caller once the callback
 * returns, which lets a callback hand values back.
 */
package ZenteVan;

public interface ClientEventSink {
    void onNotice(String detail);

    void onPair(String key, String value);

    /**
     * Carries eleven values in one call. The String[] context array is shared with the caller, so
     * edits made to it are seen after return.
     */
    void onSessionOpen(String server, String client, String username, String password,
            String command, String target, int timestamp, String detail, String[] context,
            String certificate, int bytes);

    void onEntryDetail(String server, String client, String username, String password,
            String command, boolean[] permissions, String[] attributes, boolean[] hidden, int[] ids,
            String[] ext);

    void onListing(String server, String client, String filename, int date, int[] time,
            boolean[] list, int[] links, String[] params);

    void onPermissions(String server, String client, String path, int[] fileType, String[] perms,
            String[] directory, String[] file);

    void onSize(String server, String filePath, int size);

    void onSecureData(String server, byte[] data, String detail, String certificate,
            String cipher, boolean[] complete);

    void onStatusLine(String server, int status, String message);

    void onRename(String server, int renames, String detail, String oldSface);

    void onSessionDetail(String server, int certChain, String certificate, String cipherSuites,
            String cipherSuite, String hash, String exchange, int exchangeStrength,
            String protocolVersion, long message, String output, boolean[] input);

    void onBinaryEvent(String server, int state, String headers, String statusCode, String method,
            String url, String localPort, long decryptionKey, byte[] encryptionKey);

    void onBatch(String client, int refCount, String[] buf, String callback, String custom,
            String detail, String session);

    void onFlagsChanged(String server, int rtFlags, boolean[] stFlags);

    void onData(String server, int index, byte[] data, int remaining, String id);

    void onLog(String client, int src, String unit);

    void onClose(String server, int code, String message);
}
