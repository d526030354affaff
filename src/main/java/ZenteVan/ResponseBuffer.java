package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the body of a successful response (the handler of a RequestExecution) for the caller to
 * read once the request, run maybe more than once by JobRunner, is done; clear() before each try.
 */
class ResponseBuffer implements ParserCallback {
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();

    public synchronized void clear() {
        content.reset();
    }

    /** @return the response body kept, as UTF-8 text */
    public synchronized String getContent() {
        return new String(content.toByteArray(), StandardCharsets.UTF_8);
    }

    public synchronized void onTransfer(int direction, byte[] data, int offset, int length) {
        if (direction == 1) {
            content.write(data, offset, length);
        }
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
}
