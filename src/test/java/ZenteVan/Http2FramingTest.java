package ZenteVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * HTTP/2 as the Storage Read API uses it: HPACK (RFC 7541 examples), the frame layouts and their
 * checks, and a whole gRPC-style exchange (request headers and data, response headers, padded data
 * in several frames, trailers) with a server speaking HTTP/2 over a plain socket.
 */
public class Http2FramingTest {

    private static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String text(List<String[]> headers) {
        StringBuilder sb = new StringBuilder();
        for (String[] h : headers) {
            sb.append(h[0]).append(": ").append(h[1]).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void hpackDecodesTheRfcExamplesAndRoundTrips() throws IOException {
        HpackCodec decoder = new HpackCodec();
        // RFC 7541 C.4.1 and C.4.2: Huffman strings, indexed fields, the dynamic table
        byte[] first = hex("8286 8441 8cf1 e3c2 e5f2 3a6b a0ab 90f4 ff");
        assertEquals(":method: GET\n:scheme: http\n:path: /\n:authority: www.example.com\n",
                text(decoder.decode(first, 0, first.length)));
        assertEquals(57, decoder.getTableSize());
        byte[] second = hex("8286 84be 5886 a8eb 1064 9cbf");
        assertEquals(":method: GET\n:scheme: http\n:path: /\n:authority: www.example.com\ncache-control: no-cache\n",
                text(decoder.decode(second, 0, second.length)));
        assertEquals(110, decoder.getTableSize());
        assertArrayEquals(hex("f1e3 c2e5 f23a 6ba0 ab90 f4ff"),
                HpackCodec.huffmanEncode("www.example.com".getBytes(StandardCharsets.US_ASCII)));

        List<String[]> headers = new ArrayList<String[]>();
        headers.add(new String[] { ":method", "POST" });
        headers.add(new String[] { ":path", "/google.cloud.bigquery.storage.v1.BigQueryRead/CreateReadSession" });
        headers.add(new String[] { "content-type", "application/grpc" });
        headers.add(new String[] { "x-goog-request-params", "read_session.table=projects/p/datasets/d/tables/t" });
        byte[] block = new HpackCodec().encode(headers);
        assertEquals(text(headers), text(new HpackCodec().decode(block, 0, block.length)));

        // padding longer than 7 bits, or not all ones, is an error; so is an index past the tables
        for (String bad : new String[] { "4182 f1ff", "4181 f0", "be" }) {
            byte[] b = hex(bad);
            try {
                new HpackCodec().decode(b, 0, b.length);
                fail(bad);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void framesHaveTheirLayoutAndChecks() throws IOException {
        SettingsFrame settings = new SettingsFrame();
        settings.setMaxConcurrentStreams(100);
        settings.setInitialWindowSize(0x0fffffff);
        assertArrayEquals(hex("00000c 04 00 00000000 0003 00000064 0004 0fffffff"), settings.toBytes());
        SettingsFrame ack = new SettingsFrame();
        ack.setAck(true);
        assertArrayEquals(hex("000000 04 01 00000000"), ack.toBytes());
        assertEquals(Integer.valueOf(100), SettingsFrame.parse(hex("0003 00000064"), 0, 0).getSettings().get(3));

        WindowUpdateFrame update = new WindowUpdateFrame();
        update.setStreamId(1);
        update.setIncrement(0x7fffffff);
        assertArrayEquals(hex("000004 08 00 00000001 7fffffff"), update.toBytes());
        assertEquals(5, WindowUpdateFrame.parse(hex("80000005"), 0).getIncrement()); // reserved bit ignored

        String[][] bad = { { "settings", "0003 000000" }, { "ack", "0003 00000064" }, { "stream", "" },
                { "frame size", "0005 00000010" }, { "window", "00000000" }, { "window size", "000001" } };
        for (String[] b : bad) {
            try {
                if (b[0].startsWith("window")) {
                    WindowUpdateFrame.parse(hex(b[1]), 0);
                } else {
                    SettingsFrame.parse(hex(b[1]), b[0].equals("ack") ? 1 : 0, b[0].equals("stream") ? 1 : 0);
                }
                fail(b[0]);
            } catch (IOException expected) {
            }
        }
    }

    private static byte[] frame(int type, int flags, int stream, byte[] payload) {
        byte[] f = Http2Stream.frameHeader(payload.length, type, flags, stream, 0);
        System.arraycopy(payload, 0, f, 9, payload.length);
        return f;
    }

    /** Reads frames until the request stream ends; returns its header text and its data. */
    private static String[] readRequest(DataInputStream in) throws IOException {
        byte[] preface = new byte[24];
        in.readFully(preface);
        assertEquals("PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n", new String(preface, StandardCharsets.ISO_8859_1));
        HpackCodec decoder = new HpackCodec();
        StringBuilder headers = new StringBuilder();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        while (true) {
            byte[] head = new byte[9];
            in.readFully(head);
            byte[] payload = new byte[((head[0] & 0xff) << 16) | ((head[1] & 0xff) << 8) | (head[2] & 0xff)];
            in.readFully(payload);
            int type = head[3];
            if (type == 1) {
                headers.append(text(decoder.decode(payload, 0, payload.length)));
            } else if (type == 0) {
                data.write(payload);
            }
            if ((type == 0 || type == 1) && (head[4] & 1) != 0) {
                return new String[] { headers.toString(), data.toString("UTF-8") };
            }
        }
    }

    @Test
    public void runsAGrpcStyleExchangeOverHttp2() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<String[]> seen = new CompletableFuture<String[]>();
            Thread t = new Thread(() -> {
                try (Socket s = server.accept()) {
                    String[] request = readRequest(new DataInputStream(s.getInputStream()));
                    OutputStream out = s.getOutputStream();
                    out.write(frame(4, 0, 0, hex("0005 00004000")));
                    out.write(frame(4, 1, 0, new byte[0]));
                    HpackCodec encoder = new HpackCodec();
                    out.write(frame(1, 4, 1, encoder.encode(Arrays.asList(new String[] { ":status", "200" },
                            new String[] { "content-type", "application/grpc" }))));
                    byte[] padded = new byte[1 + 5 + 3];
                    padded[0] = 3;
                    System.arraycopy("hello".getBytes(StandardCharsets.UTF_8), 0, padded, 1, 5);
                    out.write(frame(0, 0x8, 1, padded));
                    out.write(frame(6, 0, 0, hex("0102030405060708"))); // a PING between the data frames
                    out.write(frame(0, 0, 1, " world".getBytes(StandardCharsets.UTF_8)));
                    out.write(frame(1, 5, 1, encoder.encode(Arrays.asList(new String[] { "grpc-status", "0" },
                            new String[] { "grpc-message", "OK" }))));
                    out.flush();
                    seen.complete(request);
                    Thread.sleep(200);
                } catch (Exception e) {
                    seen.completeExceptionally(e);
                }
            });
            t.setDaemon(true);
            t.start();

            UploadRequest request = new UploadRequest();
            request.setHttpVersion("2.0");
            request.setUrl("http://127.0.0.1:" + server.getLocalPort() + "/google.cloud.bigquery.storage.v1.BigQueryRead/ReadRows");
            request.setContentType("application/grpc");
            request.setAuthorization("Bearer t");
            request.addHeader("te", "trailers");
            request.addHeader("Connection", "keep-alive");
            RequestExecution exec = new RequestExecution(request);
            exec.setBody("payload".getBytes(StandardCharsets.UTF_8));
            HttpTransport transport = new HttpTransport();
            assertEquals("hello world", new String(transport.sendBinary(exec, "POST"), StandardCharsets.UTF_8));
            assertEquals(200, transport.getStatusCode());
            assertEquals("0", exec.getResponseHeaders().get("grpc-status"));
            assertEquals("OK", exec.getResponseHeaders().get("grpc-message"));

            String[] got = seen.get(10, TimeUnit.SECONDS);
            assertTrue(got[0], got[0].startsWith(":method: POST\n:scheme: http\n:authority: 127.0.0.1:" + server.getLocalPort()
                    + "\n:path: /google.cloud.bigquery.storage.v1.BigQueryRead/ReadRows\n"));
            assertTrue(got[0], got[0].contains("authorization: Bearer t\ncontent-type: application/grpc\ncontent-length: 7\nte: trailers\n"));
            assertTrue(got[0], !got[0].contains("connection"));
            assertEquals("payload", got[1]);
        }
    }

    @Test
    public void aResetStreamFailsTheRequest() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                try (Socket s = server.accept()) {
                    readRequest(new DataInputStream(s.getInputStream()));
                    s.getOutputStream().write(frame(3, 0, 1, hex("00000002")));
                    s.getOutputStream().flush();
                    Thread.sleep(200);
                } catch (Exception e) {
                    // the client saw it or failed anyway
                }
            });
            t.setDaemon(true);
            t.start();
            UploadRequest request = new UploadRequest();
            request.setHttpVersion("2.0");
            request.setUrl("http://127.0.0.1:" + server.getLocalPort() + "/x");
            try {
                new HttpTransport().send(new RequestExecution(request), "GET");
                fail();
            } catch (SqlException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("HTTP/2 stream reset by the server, error code 2."));
            }
        }
    }
}
