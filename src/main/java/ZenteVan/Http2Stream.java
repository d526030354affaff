package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * One HTTP/2 stream of an Http2Connection (RFC 7540 5.1): sends HEADERS/CONTINUATION and DATA
 * frames within the flow-control window, and hands the data it receives and the end of the stream
 * to the connection's HttpConnection through setAttribute, giving the receive windows back.
 */
class Http2Stream {
    static final int DATA = 0x0;
    static final int HEADERS = 0x1;
    static final int RST_STREAM = 0x3;
    static final int CONTINUATION = 0x9;
    static final int FLAG_END_STREAM = 0x1;
    static final int FLAG_END_HEADERS = 0x4;
    static final int CANCEL = 0x8;

    private final Http2Connection connection;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private int pendingFrames;
    private int streamId;
    private boolean localClosed;
    private boolean remoteClosed;
    private boolean reset;
    private int receiveWindow;

    Http2Stream(Http2Connection connection) {
        this.connection = connection;
        this.receiveWindow = connection.getInitialWindowSize();
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public int getStreamId() {
        return streamId;
    }

    /** @return the state of the stream (RFC 7540 5.1), or null once it is closed */
    public String getState() {
        if (reset || (localClosed && remoteClosed)) {
            return null;
        }
        return localClosed ? "half-closed (local)" : remoteClosed ? "half-closed (remote)" : "open";
    }

    /** A frame header (RFC 7540 4.1) in a new array with room for the payload. */
    static byte[] frameHeader(int length, int type, int flags, int streamId, int unused) {
        byte[] frame = new byte[9 + length];
        frame[0] = (byte) (length >>> 16);
        frame[1] = (byte) (length >>> 8);
        frame[2] = (byte) length;
        frame[3] = (byte) type;
        frame[4] = (byte) flags;
        frame[5] = (byte) ((streamId >>> 24) & 0x7f);
        frame[6] = (byte) (streamId >>> 16);
        frame[7] = (byte) (streamId >>> 8);
        frame[8] = (byte) streamId;
        return frame;
    }

    private void queue(int type, int flags, byte[] src, int offset, int length) {
        byte[] frame = frameHeader(length, type, flags, streamId, 0);
        System.arraycopy(src, offset, frame, 9, length);
        pending.write(frame, 0, frame.length);
        pendingFrames++;
    }

    /** Sends the request headers (String[] name/value pairs), split into frames of the peer's largest size. */
    public void sendHeaders(Vector heads, boolean endStream) {
        List<String[]> list = new ArrayList<String[]>();
        for (Object head : heads) {
            list.add((String[]) head);
        }
        byte[] block = connection.getEncoder().encode(list);
        int max = connection.getMaxPayload();
        int offset = 0;
        boolean first = true;
        do {
            int chunk = Math.min(max, block.length - offset);
            boolean last = offset + chunk == block.length;
            int flags = (last ? FLAG_END_HEADERS : 0) | (first && endStream ? FLAG_END_STREAM : 0);
            queue(first ? HEADERS : CONTINUATION, flags, block, offset, chunk);
            offset += chunk;
            first = false;
        } while (offset < block.length);
        if (endStream) {
            localClosed = true;
        }
    }

    /** Sends data, waiting for WINDOW_UPDATE frames while the send window (stream and connection) is used up. */
    public void sendData(byte[] src, int offset, int length, boolean endStream) {
        do {
            int chunk = Math.min(length, Math.min(connection.getMaxPayload(), connection.getWindowSize()));
            if (chunk <= 0 && length > 0) {
                flush();
                connection.notifyReady();
                if (getState() == null) {
                    return;
                }
                continue;
            }
            boolean last = chunk == length;
            queue(DATA, last && endStream ? FLAG_END_STREAM : 0, src, offset, chunk);
            connection.setAttribute(HttpConnection.ATTR_WINDOW_USED, Integer.valueOf(chunk));
            offset += chunk;
            length -= chunk;
        } while (length > 0);
        if (endStream) {
            localClosed = true;
        }
    }

    /** Writes the frames queued by sendHeaders and sendData. */
    public void flush() {
        if (pendingFrames == 0) {
            return;
        }
        byte[] frames = pending.toByteArray();
        pending.reset();
        int count = pendingFrames;
        pendingFrames = 0;
        connection.writeBytes(frames, 0, frames.length, count);
    }

    /** A DATA frame's payload (from offset to its end, padding removed) arrived for the stream. */
    public void receiveData(byte[] src, int offset, boolean endStream) {
        int length = src.length - offset;
        if (length > 0) {
            byte[] data = new byte[length];
            System.arraycopy(src, offset, data, 0, length);
            connection.setAttribute(HttpConnection.ATTR_DATA, data);
            // give the windows back once half of them is used
            receiveWindow -= length;
            connection.windowBudget -= length;
            int initial = connection.getInitialWindowSize();
            if (!endStream && receiveWindow < initial / 2) {
                sendWindowUpdate(streamId, initial - receiveWindow);
                receiveWindow = initial;
            }
            if (connection.windowBudget < initial / 2) {
                sendWindowUpdate(0, initial - connection.windowBudget);
                connection.windowBudget = initial;
            }
        }
        if (endStream) {
            endRemote();
        }
    }

    private void sendWindowUpdate(int id, int increment) {
        WindowUpdateFrame frame = new WindowUpdateFrame();
        frame.setStreamId(id);
        frame.setIncrement(increment);
        connection.receive(frame.toBytes());
    }

    private void endRemote() {
        remoteClosed = true;
        connection.setAttribute(HttpConnection.ATTR_END, Boolean.TRUE);
    }

    /** No frame came in the connection's timeout: the stream is cancelled. */
    public void onTimeout() {
        if (getState() == null) {
            return;
        }
        byte[] frame = frameHeader(4, RST_STREAM, 0, streamId, 0);
        frame[12] = (byte) CANCEL;
        connection.receive(frame);
        reset = true;
        connection.setAttribute(HttpConnection.ATTR_RESET, "Timeout: no HTTP/2 frame received in "
                + connection.getTimeoutSeconds() + " seconds.");
    }
}
