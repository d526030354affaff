/*
 * Extends ServerListener with further server callbacks, each one notification carrying status
 * codes, texts, file details or a byte array. The skipEntry array of onFlag is passed by
 * reference, so a value an implementation stores in it is visible to the caller afterwards.
 */
package ZenteVan;

public interface FtpServerEvents extends ServerListener {

    void onStatus(int statusCode, String description);

    void onNamedStatus(String requestId, int statusCode, String description);

    void onWarning(int statusCode, String description);

    void onReply(int statusCode);

    void onRequest(int replyCode, String replyText);

    void onFileEvent(String fileOwner, String fileName);

    void onFileEventDetail(int fileSize, String fileOwner, String fileName);

    void onFlag(String directoryFlags, boolean[] skipEntry);

    void onAccountChange(String userName, String password, String tag, String command,
            String clientAddress, boolean passive);

    void onAbort(int timeout);

    void onReplyText(String connectionId, int statusCode, String description);

    void onDataChunk(int errorCode, long expiresEpoch, int additionalInfo, byte[] banner);
}
