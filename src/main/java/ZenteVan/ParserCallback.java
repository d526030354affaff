package ZenteVan;

/**
 * Events of an HTTP request run by RequestExecution: connection, response headers and the
 * response body as it arrives (onTransfer with direction 1).
 */
public interface ParserCallback {
    void onConnected(int code, String description);

    void onConnectionStatus(String event, int code, String description);

    void onStartTransfer(int direction);

    void onDisconnected(int code, String description);

    void onStatus(int code, String description);

    void onHeader(String field, String value);

    void onRedirect(String location, boolean[] accept);

    void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

    void onSslStatus(String message);

    void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

    void onEndTransfer(int direction);

    void onLog(String message, int level, String logType);

    void onTransfer(int direction, byte[] data, int offset, int length);
}
