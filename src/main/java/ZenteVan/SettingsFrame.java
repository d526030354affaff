package ZenteVan;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP/2 SETTINGS frame (RFC 7540 6.5): identifier/value pairs on stream 0, or an empty
 * acknowledgement.
 */
class SettingsFrame {
    static final int TYPE = 0x4;
    static final int FLAG_ACK = 0x1;
    static final int HEADER_TABLE_SIZE = 0x1;
    static final int ENABLE_PUSH = 0x2;
    static final int MAX_CONCURRENT_STREAMS = 0x3;
    static final int INITIAL_WINDOW_SIZE = 0x4;
    static final int MAX_FRAME_SIZE = 0x5;
    static final int MAX_HEADER_LIST_SIZE = 0x6;

    private final LinkedHashMap<Integer, Integer> settings = new LinkedHashMap<Integer, Integer>();
    private boolean ack;

    public void setMaxConcurrentStreams(int n) {
        settings.put(MAX_CONCURRENT_STREAMS, n);
    }

    public void setInitialWindowSize(int n) {
        settings.put(INITIAL_WINDOW_SIZE, n);
    }

    public void setHeaderTableSize(int n) {
        settings.put(HEADER_TABLE_SIZE, n);
    }

    public void setEnablePush(boolean enable) {
        settings.put(ENABLE_PUSH, enable ? 1 : 0);
    }

    public void setMaxFrameSize(int n) {
        settings.put(MAX_FRAME_SIZE, n);
    }

    public void setAck(boolean ack) {
        this.ack = ack;
    }

    public boolean isAck() {
        return ack;
    }

    /** @return the settings by identifier, in the order they came */
    public Map<Integer, Integer> getSettings() {
        return settings;
    }

    public byte[] toBytes() {
        byte[] frame = Http2Stream.frameHeader(ack ? 0 : settings.size() * 6, TYPE, ack ? FLAG_ACK : 0, 0, 0);
        int p = 9;
        if (!ack) {
            for (Map.Entry<Integer, Integer> e : settings.entrySet()) {
                frame[p++] = (byte) (e.getKey() >>> 8);
                frame[p++] = (byte) (int) e.getKey();
                int v = e.getValue();
                frame[p++] = (byte) (v >>> 24);
                frame[p++] = (byte) (v >>> 16);
                frame[p++] = (byte) (v >>> 8);
                frame[p++] = (byte) v;
            }
        }
        return frame;
    }

    /** Reads the payload of a SETTINGS frame with the given flags. */
    public static SettingsFrame parse(byte[] payload, int flags, int streamId) throws IOException {
        if (streamId != 0) {
            throw new IOException("HTTP/2 protocol error: SETTINGS on stream " + streamId + ".");
        }
        SettingsFrame frame = new SettingsFrame();
        frame.ack = (flags & FLAG_ACK) != 0;
        if (frame.ack ? payload.length != 0 : payload.length % 6 != 0) {
            throw new IOException("HTTP/2 frame size error: SETTINGS of " + payload.length + " bytes.");
        }
        for (int p = 0; p + 6 <= payload.length; p += 6) {
            int id = ((payload[p] & 0xff) << 8) | (payload[p + 1] & 0xff);
            int value = ((payload[p + 2] & 0xff) << 24) | ((payload[p + 3] & 0xff) << 16) | ((payload[p + 4] & 0xff) << 8)
                    | (payload[p + 5] & 0xff);
            if (id == INITIAL_WINDOW_SIZE && value < 0) {
                throw new IOException("HTTP/2 flow control error: initial window size too large.");
            }
            if (id == MAX_FRAME_SIZE && (value < 16384 || value > 16777215)) {
                throw new IOException("HTTP/2 protocol error: bad max frame size " + value + ".");
            }
            frame.settings.put(id, value);
        }
        return frame;
    }

    public String getDescription() {
        if (ack) {
            return "ACK";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Integer> e : settings.entrySet()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(name(e.getKey())).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static String name(int id) {
        switch (id) {
        case HEADER_TABLE_SIZE:
            return "HEADER_TABLE_SIZE";
        case ENABLE_PUSH:
            return "ENABLE_PUSH";
        case MAX_CONCURRENT_STREAMS:
            return "MAX_CONCURRENT_STREAMS";
        case INITIAL_WINDOW_SIZE:
            return "INITIAL_WINDOW_SIZE";
        case MAX_FRAME_SIZE:
            return "MAX_FRAME_SIZE";
        case MAX_HEADER_LIST_SIZE:
            return "MAX_HEADER_LIST_SIZE";
        default:
            return "0x" + Integer.toHexString(id);
        }
    }
}
