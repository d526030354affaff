package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

/**
 * One run of an UploadRequest over an HttpConnection: sends the body, keeps the status, the
 * response headers and the body (or streams the body to a ParserCallback handler), and turns an
 * error status or a transport failure into an ErrorChainException of category HTTP whose
 * "exception.code" is the status; 429 and 5xx answers are retryable (with Retry-After).
 */
public class RequestExecution {
    private final UploadRequest request;
    private final boolean failOnErrorStatus;
    private final HttpConnection connection = new HttpConnection(null, this);
    private final ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
    private final Hashtable<String, String> responseHeaders = new Hashtable<String, String>();
    private ParserCallback handler;
    private HttpTransport transport;
    private int statusCode;
    private String statusText = "";
    private String contentType;

    public RequestExecution(UploadRequest request) {
        this(request, true);
    }

    /**
     * @param failOnErrorStatus whether a response status of 400 or more fails the request (else
     *                          the error response is kept like any other)
     */
    public RequestExecution(UploadRequest request, boolean failOnErrorStatus) {
        this.request = request;
        this.failOnErrorStatus = failOnErrorStatus;
    }

    public UploadRequest getRequest() {
        return request;
    }

    public void setBody(String body) {
        request.setBody(body);
    }

    public void setBody(byte[] body) {
        request.setBody(body);
    }

    /** Same as setBody(String). */
    public void writeBody(String body) {
        request.setBody(body);
    }

    /** Streams the response body (of a successful request) to the handler instead of keeping it. */
    public void setHandler(ParserCallback handler) {
        this.handler = handler;
    }

    /** The transport told of each response of this request. */
    public void setTransport(HttpTransport transport) {
        this.transport = transport;
    }

    /** Runs the request: POST when it has a body, else GET. */
    public void execute() throws SqlException {
        execute(request.hasBody() ? "POST" : "GET");
    }

    public void execute(String method) throws SqlException {
        statusCode = 0;
        statusText = "";
        contentType = null;
        responseBody.reset();
        responseHeaders.clear();
        Logger2 logger = request.getLogger();
        if (logger != null) {
            logger.log(2, Messages.PROTOCOL, "Sending request: {0}", request.describe(method));
        }
        try {
            connection.execute(request, method, new Forwarder());
        } catch (InterruptedIOException e) {
            throw ExceptionFactory.wrap(e, new ErrorInfo2(ErrorCategory.HTTP,
                    Thread.currentThread().isInterrupted() ? "Thread interrupted." : "Interrupted."));
        } catch (IOException e) {
            throw ExceptionFactory.wrap(e, new ErrorInfo2(ErrorCategory.HTTP, describeFailure(e)));
        } finally {
            statusCode = connection.getStatus();
            statusText = connection.getStatusText();
            if (transport != null) {
                transport.record(this);
            }
        }
        if (logger != null) {
            logger.log(2, Messages.PROTOCOL, "Received response: {0} {1}", statusCode, statusText);
        }
        if (statusCode >= 400 && failOnErrorStatus) {
            throw statusError(statusCode, request.describeError(statusText, getResponseText()), getResponseText(), responseHeaders);
        }
    }

    private String describeFailure(IOException e) {
        String message = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
        if (e instanceof java.net.UnknownHostException) {
            message = "Unknown host: " + message;
        } else if (e instanceof java.net.SocketTimeoutException) {
            message = "Timeout: the server did not answer in " + request.getTimeout() + " seconds (" + message + ").";
        }
        return "HTTP request to " + request.getUrl() + " failed: " + message;
    }

    /**
     * The error of an HTTP error status: "HTTP protocol error. 404 Not Found." followed by the
     * message of a JSON error body ({"error": {"message": ...}}) when there is one.
     */
    static ErrorChainException statusError(int status, String statusText, String body, Map<String, String> headers) {
        StringBuilder message = new StringBuilder("HTTP protocol error. ").append(status);
        if (statusText != null && statusText.length() > 0) {
            message.append(' ').append(statusText);
        }
        message.append('.');
        String reason = null;
        if (body != null && body.trim().startsWith("{")) {
            try {
                Object json = JsonValueReader.parse(body);
                Object text = JsonValueReader.select(json, "error/message");
                if (text == null) {
                    text = JsonValueReader.select(json, "error_description");
                }
                if (text instanceof String) {
                    message.append(' ').append(text);
                }
                Object r = JsonValueReader.select(json, "error/errors[0]/reason");
                reason = r instanceof String ? (String) r : null;
            } catch (SqlException e) {
                // not JSON after all: the status alone tells the error
            }
        }
        ErrorInfo2.Builder info = new ErrorInfo2.Builder().setCategory(ErrorCategory.HTTP).setCode(status)
                .setMessage(message.toString()).putExtra("exception.code", String.valueOf(status));
        String retryAfter = headers == null ? null : headers.get("retry-after");
        if (retryAfter != null) {
            try {
                info.putExtra(ExceptionFactory.RETRY_AFTER, String.valueOf(Integer.parseInt(retryAfter.trim()) * 1000));
            } catch (NumberFormatException e) {
                // an HTTP date: the retry policy's own wait applies
            }
        }
        ErrorInfo2 error = info.build();
        if (status == 429 || "rateLimitExceeded".equals(reason) || "userRateLimitExceeded".equals(reason)) {
            return ExceptionFactory.createRateLimited(error);
        }
        if (status == 500 || status == 502 || status == 503 || status == 504) {
            return ExceptionFactory.unavailable(error, null);
        }
        if (status == 401) {
            return ExceptionFactory.unauthenticated(error);
        }
        return ExceptionFactory.create(error);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusText() {
        return statusText;
    }

    /** @return the response headers by lower-case name (repeated headers joined with ", ") */
    public Hashtable<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    /** @return the response body kept (empty when it went to the handler) */
    public byte[] getResponseBytes() {
        return responseBody.toByteArray();
    }

    /** @return the response body kept, decoded with the charset of its Content-Type (UTF-8 by default) */
    public String getResponseText() {
        Charset charset = StandardCharsets.UTF_8;
        if (contentType != null) {
            int i = contentType.toLowerCase().indexOf("charset=");
            if (i >= 0) {
                String name = contentType.substring(i + 8).split(";")[0].trim().replace("\"", "");
                try {
                    charset = Charset.forName(name);
                } catch (RuntimeException e) {
                    // unknown charset: UTF-8
                }
            }
        }
        return new String(responseBody.toByteArray(), charset);
    }

    /** Stops a running request from another thread; it fails with "Interrupted.". */
    public void cancel() {
        connection.abort();
    }

    public void close() {
        connection.close();
    }

    /** Hands the response to the handler, keeping what the caller reads afterwards. */
    private class Forwarder implements ParserCallback {
        private boolean keep() {
            int status = connection.getStatus();
            return handler == null || (status >= 400 && failOnErrorStatus);
        }

        public void onConnected(int code, String description) {
            if (handler != null) {
                handler.onConnected(code, description);
            }
        }

        public void onConnectionStatus(String event, int code, String description) {
            if (handler != null) {
                handler.onConnectionStatus(event, code, description);
            }
        }

        public void onStartTransfer(int direction) {
            if (handler != null && !keep()) {
                handler.onStartTransfer(direction);
            }
        }

        public void onDisconnected(int code, String description) {
            if (handler != null) {
                handler.onDisconnected(code, description);
            }
        }

        public void onStatus(int code, String description) {
            if (handler != null) {
                handler.onStatus(code, description);
            }
        }

        public void onHeader(String field, String value) {
            String name = field.toLowerCase();
            String previous = responseHeaders.get(name);
            responseHeaders.put(name, previous == null ? value : previous + ", " + value);
            if ("content-type".equals(name)) {
                contentType = value;
            }
            if (handler != null) {
                handler.onHeader(field, value);
            }
        }

        public void onRedirect(String location, boolean[] accept) {
            if (handler != null) {
                handler.onRedirect(location, accept);
            }
        }

        public void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
            if (handler != null) {
                handler.onServerCertificate(certificate, subject, issuer, status, accept);
            }
        }

        public void onSslStatus(String message) {
            if (handler != null) {
                handler.onSslStatus(message);
            }
        }

        public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
            if (handler != null) {
                handler.onSetCookie(name, value, expires, domain, path, secure);
            }
        }

        public void onEndTransfer(int direction) {
            if (handler != null && !keep()) {
                handler.onEndTransfer(direction);
            }
        }

        public void onLog(String message, int level, String logType) {
            if (handler != null) {
                handler.onLog(message, level, logType);
            }
        }

        public void onTransfer(int direction, byte[] data, int offset, int length) {
            if (direction != 1) {
                return;
            }
            if (keep()) {
                responseBody.write(data, offset, length);
            } else {
                handler.onTransfer(direction, data, offset, length);
            }
        }
    }
}
