package ZenteVan;

import java.io.IOException;

/**
 * An HTTP/2 WINDOW_UPDATE frame (RFC 7540 6.9): a flow-control window increment of 1 to 2^31-1
 * for a stream, or for the connection on stream 0.
 */
class WindowUpdateFrame {
    static final int TYPE = 0x8;

    private int streamId;
    private int increment;

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setIncrement(int increment) {
        this.increment = increment;
    }

    public int getIncrement() {
        return increment;
    }

    public byte[] toBytes() {
        byte[] frame = Http2Stream.frameHeader(4, TYPE, 0, streamId, 0);
        frame[9] = (byte) ((increment >>> 24) & 0x7f);
        frame[10] = (byte) (increment >>> 16);
        frame[11] = (byte) (increment >>> 8);
        frame[12] = (byte) increment;
        return frame;
    }

    public static WindowUpdateFrame parse(byte[] payload, int streamId) throws IOException {
        if (payload.length != 4) {
            throw new IOException("HTTP/2 frame size error: WINDOW_UPDATE of " + payload.length + " bytes.");
        }
        WindowUpdateFrame frame = new WindowUpdateFrame();
        frame.streamId = streamId;
        frame.increment = ((payload[0] & 0x7f) << 24) | ((payload[1] & 0xff) << 16) | ((payload[2] & 0xff) << 8)
                | (payload[3] & 0xff);
        if (frame.increment == 0) {
            throw new IOException("HTTP/2 protocol error: WINDOW_UPDATE with an increment of 0.");
        }
        return frame;
    }

    public String getDescription() {
        return "stream=" + streamId + ", increment=" + increment;
    }
}
