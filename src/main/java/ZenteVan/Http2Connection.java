/*
 * Wraps an HttpConnection to drive an HTTP/2 client session. It keeps the negotiated settings, an
 * encoder and a decoder, and the current stream, and it writes all outgoing bytes through the
 * wrapped connection. start writes the preface plus SETTINGS and WINDOW_UPDATE frames and marks
 * the session started. sendHeaders opens a new stream, and sendData, flush and checkTimeout
 * delegate to that stream, so sendHeaders must run before them. Every write or receive pushes a
 * deadline forward when a timeout is set.
 */
package ZenteVan;

import java.util.Vector;

class Http2Connection {

    private HttpConnection connection = null;
    private HpackCodec encoder = new HpackCodec();
    private HpackCodec decoder = new HpackCodec();
    private Http2Stream stream = null;

    private boolean started = false;
    /**
     * Stream ids start at 1 and advance by 2 per sendHeaders call, giving 1, 3, 5, and so on.
     */
    private int nextStreamId = 0x01;
    private int frameSize = 0x1000;
    private int headerTableSize = 0;
    private int maxConcurrent = 100;
    private int initialWindowSize = 2 * 1024 * 1024;
    private int maxHeaderListSize = 64 * 1024 - 1;
    private int maxPayload = 16 * 1024;
    private int pushEnabled = 32 * 1024;

    /**
     * Starts at 65535, and start adds initialWindowSize to it.
     */
    public int windowBudget = 64 * 1024 - 1;
    public int localWindow = 64 * 1024 - 1;

    private String boundary = "";
    private int timeoutSeconds = 0;
    private long deadline = 0;

    public HpackCodec getEncoder() {
        return encoder;
    }

    public HpackCodec getDecoder() {
        return decoder;
    }

    public int getWindowSize() {
        return connection.getWindowSize();
    }

    public int getFrameSize() {
        return frameSize;
    }

    public int getHeaderTableSize() {
        return headerTableSize;
    }

    public int getInitialWindowSize() {
        return initialWindowSize;
    }

    public int getMaxHeaderListSize() {
        return maxHeaderListSize;
    }

    public int getMaxPayload() {
        return maxPayload;
    }

    public String getBoundary() {
        return boundary;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setFrameSize(int n) {
        frameSize = n;
    }

    public void setHeaderTableSize(int n) {
        headerTableSize = n;
    }

    public void setMaxConcurrent(int n) {
        maxConcurrent = n;
    }

    public void setInitialWindowSize(int n) {
        initialWindowSize = n;
    }

    public void setMaxHeaderListSize(int n) {
        maxHeaderListSize = n;
    }

    public void setMaxPayload(int n) {
        maxPayload = n;
    }

    public void setPushEnabled(int n) {
        pushEnabled = n;
    }

    public void setBoundary(String boundary) {
        this.boundary = boundary;
    }

    public void setTimeoutSeconds(int seconds) {
        timeoutSeconds = seconds;
    }

    public boolean isStarted() {
        return started;
    }

    Http2Connection(HttpConnection connection) {
        this.connection = connection;
        // reset runs at construction so the encoder and decoder begin cleared.
        reset();
    }

    /**
     * After release, methods that delegate to the connection must not be called.
     */
    public void release() {
        connection = null;
    }

    /**
     * Leaves initialWindowSize, maxPayload, localWindow, boundary and the timeout untouched.
     * Everything else returns to its starting value.
     */
    public void reset() {
        stream = null;
        encoder.reset();
        decoder.reset();
        frameSize = 0x1000;
        headerTableSize = 0;
        maxConcurrent = 100;
        maxHeaderListSize = 64 * 1024 - 1;
        pushEnabled = 32 * 1024;
        started = false;
        nextStreamId = 0x01;
        windowBudget = 64 * 1024 - 1;
    }

    public void start() {
        // connection preface, followed by the initial SETTINGS and WINDOW_UPDATE frames
        connection.writeString("PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n");

        SettingsFrame preface = new SettingsFrame();
        preface.setMaxConcurrentStreams(maxConcurrent);
        preface.setInitialWindowSize(initialWindowSize);
        // The frame bytes go out through receive, which refreshes the deadline and writes the
        // whole array once.
        receive(preface.toBytes());
        // Each frame's description is recorded on the wrapped connection as a header value under
        // the key "HTTP2".
        setHeader("Send HTTP/2 Frame type is SettingsFrame(" + preface.getDescription() + ").", "HTTP2");
        WindowUpdateFrame window = new WindowUpdateFrame();
        window.setIncrement(initialWindowSize);
        receive(window.toBytes());
        setHeader("Send HTTP/2 Frame type is WindowUpdateFrame(" + window.getDescription() + ").", "HTTP2");
        // With the defaults, 65535 + 2097152 = 2162687.
        windowBudget += initialWindowSize;
        started = true;
    }

    public void sendHeaders(Vector heads, boolean endStream) {
        // Each call replaces the previous stream, so later sendData, flush and timeout calls reach
        // only the newest one.
        stream = new Http2Stream(this);
        stream.setStreamId(nextStreamId);

        stream.sendHeaders(heads, endStream);
        nextStreamId += 2;
    }

    public void sendData(byte[] src, int offset, int length, boolean endStream) {
        if (stream.getState() != null)
            stream.sendData(src, offset, length, endStream);
    }

    public void checkTimeout() {
        // A timeout of zero or less disables the check.
        if (timeoutSeconds <= 0) {
            return;
        }

        // The deadline is the one set by the last receiveData, receive or writeBytes call.
        if (System.currentTimeMillis() > deadline)
            stream.onTimeout();
    }

    public void flush() {
        if (stream.getState() != null)
            stream.flush();
    }

    public void resetState() {
        reset();
    }

    public void notifyReady() {
        connection.notifyReady();
    }

    public void receiveData(byte[] src, int offset, boolean endStream) {
        if (timeoutSeconds > 0)
            deadline = System.currentTimeMillis() + timeoutSeconds * 1000;

        // Unlike sendData and flush, this checks stream for null, so incoming data before the
        // first sendHeaders is dropped.
        if (stream != null && stream.getState() != null)
            stream.receiveData(src, offset, endStream);
    }

    public void receive(byte[] src) {
        if (timeoutSeconds > 0)
            deadline = System.currentTimeMillis() + timeoutSeconds * 1000;

        writeBytes(src, 0, src.length, 1);
    }

    public void writeBytes(byte[] src, int offset, int length, int count) {
        if (timeoutSeconds > 0) {
            deadline = System.currentTimeMillis() + timeoutSeconds * 1000;
        }

        connection.writeBytes(src, offset, length, count);
    }

    public void setAttribute(int name, Object value) {
        connection.setAttribute(name, value);
    }

    public void addHeader(String key, String value) {
        connection.addHeader(key, value);
    }

    public void setHeader(String key, String value) {
        connection.setHeader(key, value);
    }

}
