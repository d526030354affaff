package ZenteVan;

/**
 * A ParserCallback for requests whose response body is not wanted: the body is read from the
 * connection and dropped (only its size is kept), so that it is not buffered.
 */
public class ResponseDiscarder implements ParserCallback {
    private long discarded;

    /** @return the number of response body bytes dropped */
    public long getDiscarded() {
        return discarded;
    }

    public void onConnected(int code, String description) {
    }

    public void onConnectionStatus(String event, int code, String description) {
    }

    public void onStartTransfer(int direction) {
    }

    public void onDisconnected(int code, String description) {
    }

    public void onStatus(int code, String description) {
    }

    public void onHeader(String field, String value) {
    }

    public void onRedirect(String location, boolean[] accept) {
    }

    public void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
    }

    public void onSslStatus(String message) {
    }

    public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    }

    public void onEndTransfer(int direction) {
    }

    public void onLog(String message, int level, String logType) {
    }

    public void onTransfer(int direction, byte[] data, int offset, int length) {
        if (direction == 1) {
            discarded += length;
        }
    }
}
