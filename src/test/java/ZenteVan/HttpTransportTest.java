package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bigquerystub.BigQueryStub;
import cdata.jdbc.googlebigquery.GoogleBigQueryConnection;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.sql.ResultSet;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The driver's HTTP client: the request it puts on the wire, how it reads answers (lengths,
 * chunks, errors), which errors are retryable, and that the driver's calls reach the BigQuery stand-in directly, through an HTTP proxy (absolute URI
 * and CONNECT) and through a SOCKS5 firewall, as its connection properties set them.
 */
public class HttpTransportTest {

    /** Accepts one connection, keeps the raw request it reads and answers with the given bytes. */
    private static CompletableFuture<String> serveOnce(ServerSocket server, byte[] answer) {
        CompletableFuture<String> request = new CompletableFuture<String>();
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                String head = readHead(in, raw);
                if (head.toLowerCase().contains("content-length: ")) {
                    String n = head.toLowerCase().split("content-length: ")[1].split("\r\n")[0].trim();
                    byte[] body = new byte[Integer.parseInt(n)];
                    new DataInputStream(in).readFully(body);
                    raw.write(body);
                } else if (head.toLowerCase().contains("transfer-encoding: chunked")) {
                    while (!raw.toString("ISO-8859-1").endsWith("\r\n0\r\n\r\n")) {
                        raw.write(in.read());
                    }
                }
                request.complete(raw.toString("UTF-8"));
                s.getOutputStream().write(answer);
                s.getOutputStream().flush();
            } catch (IOException e) {
                request.completeExceptionally(e);
            }
        });
        t.setDaemon(true);
        t.start();
        return request;
    }

    private static String readHead(InputStream in, ByteArrayOutputStream raw) throws IOException {
        while (!raw.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c < 0) {
                throw new IOException("closed");
            }
            raw.write(c);
        }
        return raw.toString("ISO-8859-1");
    }

    private static ServerSocket listen() throws IOException {
        return new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void buildsRequestLineHeadersAndBodies() throws Exception {
        try (ServerSocket server = listen()) {
            CompletableFuture<String> seen = serveOnce(server, bytes("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}"));
            UploadRequest request = new UploadRequest();
            request.setUrl("http://127.0.0.1:" + server.getLocalPort() + "/bigquery/v2/projects/"
                    + "my%20project/queries?pageToken=a%2Bb");
            request.setAuthorization("Bearer token-1");
            request.setUserAgent("Driver/1.0");
            request.setContentType("application/json");
            request.addHeader("X-Extra", "1");
            RequestExecution exec = new RequestExecution(request);
            exec.writeBody("{\"query\":\"SELECT 'é'\"}");
            assertEquals("{}", new HttpTransport().send(exec, "POST"));

            String raw = seen.get(10, TimeUnit.SECONDS);
            assertTrue(raw, raw.startsWith("POST /bigquery/v2/projects/my%20project/queries?pageToken=a%2Bb HTTP/1.1\r\n"));
            assertTrue(raw, raw.contains("\r\nHost: 127.0.0.1:" + server.getLocalPort() + "\r\n"));
            assertTrue(raw, raw.contains("\r\nAuthorization: Bearer token-1\r\n"));
            assertTrue(raw, raw.contains("\r\nUser-Agent: Driver/1.0\r\n"));
            assertTrue(raw, raw.contains("\r\nContent-Type: application/json\r\n"));
            assertTrue(raw, raw.contains("\r\nX-Extra: 1\r\n"));
            assertTrue(raw, raw.contains("\r\nContent-Length: " + bytes("{\"query\":\"SELECT 'é'\"}").length + "\r\n"));
            assertTrue(raw, raw.endsWith("\r\n\r\n{\"query\":\"SELECT 'é'\"}"));
        }
        // a streamed body goes chunked
        try (ServerSocket server = listen()) {
            CompletableFuture<String> seen = serveOnce(server, bytes("HTTP/1.1 204 No Content\r\n\r\n"));
            UploadRequest request = new UploadRequest();
            request.setUrl("http://127.0.0.1:" + server.getLocalPort() + "/upload");
            request.setBody(new ByteArrayInputStream(bytes("hello world")));
            RequestExecution exec = new RequestExecution(request);
            exec.execute("PUT");
            assertEquals(204, exec.getStatusCode());
            String raw = seen.get(10, TimeUnit.SECONDS);
            assertTrue(raw, raw.contains("\r\nTransfer-Encoding: chunked\r\n"));
            assertTrue(raw, raw.endsWith("\r\n\r\nb\r\nhello world\r\n0\r\n\r\n"));
        }
    }

    private static SqlException failWith(String answer, StringBuilder body) throws Exception {
        try (ServerSocket server = listen()) {
            serveOnce(server, bytes(answer));
            UploadRequest request = new UploadRequest();
            request.setUrl("http://127.0.0.1:" + server.getLocalPort() + "/x");
            HttpTransport transport = new HttpTransport();
            try {
                transport.send(new RequestExecution(request), "GET");
            } catch (SqlException e) {
                body.append(transport.getResponseBody());
                return e;
            }
            fail("no error for " + answer);
            return null;
        }
    }

    @Test
    public void errorStatusesFailWithTheStatusAndTheJsonMessageAndSomeAreRetryable() throws Exception {
        String json = "{\"error\":{\"code\":404,\"message\":\"Not found: Table p:d.t\",\"errors\":[{\"reason\":\"notFound\"}]}}";
        StringBuilder body = new StringBuilder();
        SqlException e = failWith("HTTP/1.1 404 Not Found\r\nContent-Type: application/json\r\nContent-Length: "
                + json.length() + "\r\n\r\n" + json, body);
        assertEquals("HTTP protocol error. 404 Not Found. Not found: Table p:d.t", e.getMessage());
        assertEquals("404", ExceptionFactory.statusCodeOf(e));
        assertEquals(json, body.toString());
        assertNull(ExceptionFactory.findRetryable(e));

        // rate limits and unavailable services are retried, after Retry-After when given
        e = failWith("HTTP/1.1 429 Too Many Requests\r\nRetry-After: 3\r\nContent-Length: 0\r\n\r\n", new StringBuilder());
        assertNotNull(ExceptionFactory.findRetryable(e));
        assertEquals(3000, ExceptionFactory.getRetryAfter(e));
        e = failWith("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\n\r\n", new StringBuilder());
        assertNotNull(ExceptionFactory.findRetryable(e));
        String quota = "{\"error\":{\"code\":403,\"message\":\"Exceeded rate limits\",\"errors\":[{\"reason\":\"rateLimitExceeded\"}]}}";
        e = failWith("HTTP/1.1 403 Forbidden\r\nContent-Length: " + quota.length() + "\r\n\r\n" + quota, new StringBuilder());
        assertNotNull(ExceptionFactory.findRetryable(e));

        // a refused connection is a transport failure to rethrow, not an answer to read
        int closedPort;
        try (ServerSocket s = listen()) {
            closedPort = s.getLocalPort();
        }
        UploadRequest request = new UploadRequest();
        request.setUrl("http://127.0.0.1:" + closedPort + "/x");
        try {
            new HttpTransport().send(new RequestExecution(request), "GET");
            fail();
        } catch (SqlException refused) {
            assertTrue(ExceptionFactory.shouldRethrow(refused));
        }
    }

    @Test
    public void readsChunkedBodiesWithTrailersAndRejectsBrokenFraming() throws Exception {
        try (ServerSocket server = listen()) {
            serveOnce(server, bytes("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                    + "5;ext=1\r\nhello\r\n7\r\n, world\r\n0\r\nX-Trailer: done\r\n\r\n"));
            UploadRequest request = new UploadRequest();
            request.setUrl("http://127.0.0.1:" + server.getLocalPort() + "/");
            RequestExecution exec = new RequestExecution(request);
            assertEquals("hello, world", new HttpTransport().send(exec, "GET"));
            assertEquals("done", exec.getResponseHeaders().get("x-trailer"));
        }
        String[] broken = {
                "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nzz\r\nhello\r\n0\r\n\r\n",
                "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhelloX\r\n0\r\n\r\n",
                "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhel",
                "HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nshort",
                "NOT-HTTP 200\r\n\r\n" };
        for (String answer : broken) {
            SqlException e = failWith(answer, new StringBuilder());
            assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP request to "));
        }
    }

    // ------------------------------------------------------------------ proxy and firewall

    private static void pipe(InputStream in, OutputStream out) {
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[8192];
            int n;
            try {
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
            } catch (IOException e) {
                // one side closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** An HTTP proxy on 127.0.0.1 asking for Basic proxy-user:secret: absolute-URI requests and CONNECT. */
    private static ServerSocket startHttpProxy(StringBuilder log) throws IOException {
        ServerSocket server = listen();
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    InputStream in = client.getInputStream();
                    String head = readHead(in, new ByteArrayOutputStream());
                    String line = head.substring(0, head.indexOf("\r\n"));
                    synchronized (log) {
                        log.append(line).append('\n');
                    }
                    if (!head.contains("Proxy-Authorization: " + HttpConnection.basic("proxy-user", "secret"))) {
                        client.getOutputStream().write(bytes("HTTP/1.1 407 Proxy Authentication Required\r\nContent-Length: 0\r\n\r\n"));
                        client.close();
                        continue;
                    }
                    String[] parts = line.split(" ");
                    Socket target;
                    if (parts[0].equals("CONNECT")) {
                        String[] hostPort = parts[1].split(":");
                        target = new Socket(hostPort[0], Integer.parseInt(hostPort[1]));
                        client.getOutputStream().write(bytes("HTTP/1.1 200 Connection established\r\n\r\n"));
                    } else {
                        URI uri = new URI(parts[1]);
                        target = new Socket(uri.getHost(), uri.getPort());
                        String rest = head.substring(head.indexOf("\r\n"));
                        target.getOutputStream().write(bytes(parts[0] + " " + uri.getRawPath()
                                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + " " + parts[2] + rest));
                    }
                    pipe(in, target.getOutputStream());
                    pipe(target.getInputStream(), client.getOutputStream());
                } catch (Exception e) {
                    // the proxy goes on with the next client
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** A SOCKS5 server on 127.0.0.1 asking for fw-user:fw-pass. */
    private static ServerSocket startSocks5(StringBuilder log) throws IOException {
        ServerSocket server = listen();
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    DataInputStream in = new DataInputStream(client.getInputStream());
                    OutputStream out = client.getOutputStream();
                    in.readUnsignedByte();
                    in.readFully(new byte[in.readUnsignedByte()]);
                    out.write(new byte[] { 5, 2 });
                    in.readUnsignedByte();
                    byte[] user = new byte[in.readUnsignedByte()];
                    in.readFully(user);
                    byte[] pass = new byte[in.readUnsignedByte()];
                    in.readFully(pass);
                    boolean ok = new String(user, "UTF-8").equals("fw-user") && new String(pass, "UTF-8").equals("fw-pass");
                    out.write(new byte[] { 1, (byte) (ok ? 0 : 1) });
                    if (!ok) {
                        client.close();
                        continue;
                    }
                    in.readFully(new byte[3]);
                    int type = in.readUnsignedByte();
                    byte[] host = new byte[type == 3 ? in.readUnsignedByte() : 4];
                    in.readFully(host);
                    int port = in.readUnsignedShort();
                    String name = type == 3 ? new String(host, "ISO-8859-1") : InetAddress.getByAddress(host).getHostAddress();
                    synchronized (log) {
                        log.append(name).append(':').append(port).append('\n');
                    }
                    Socket target = new Socket(name, port);
                    out.write(new byte[] { 5, 0, 0, 1, 127, 0, 0, 1, 0, 0 });
                    pipe(in, target.getOutputStream());
                    pipe(target.getInputStream(), out);
                } catch (Exception e) {
                    // next client
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** The datasets the driver lists (DatabaseMetaData.getSchemas) with these connection properties. */
    private static String listDatasets(BigQueryStub stub, String... options) throws Exception {
        StringBuilder props = new StringBuilder("ProjectId=my-project;AuthScheme=OAuth;OAuthAccessToken=any;PrivateEndpointNameBigQuery=" + stub.getEndpoint());
        for (String option : options) {
            props.append(';').append(option);
        }
        StringBuilder names = new StringBuilder();
        try (GoogleBigQueryConnection conn = new GoogleBigQueryConnection(new ConnectionSettings2(props.toString()));
                ResultSet rs = conn.getMetaData().getSchemas()) {
            while (rs.next()) {
                names.append(rs.getString("TABLE_SCHEM")).append(';');
            }
        }
        return names.toString();
    }

    @Test
    public void reachesTheStandInDirectlyThroughAProxyAndThroughAFirewall() throws Exception {
        BigQueryStub stub = new BigQueryStub(0, "my-project");
        UploadRequest create = new UploadRequest();
        create.setUrl(stub.getEndpoint() + "/bigquery/v2/projects/my-project/datasets");
        create.setAuthorization("Bearer any");
        RequestExecution exec = new RequestExecution(create);
        exec.setBody("{\"datasetReference\":{\"projectId\":\"my-project\",\"datasetId\":\"sales\"}}");
        new HttpTransport().send(exec, "POST");
        exec.close();
        StringBuilder proxyLog = new StringBuilder();
        StringBuilder socksLog = new StringBuilder();
        try (ServerSocket proxy = startHttpProxy(proxyLog); ServerSocket socks = startSocks5(socksLog)) {
            String direct = listDatasets(stub);
            assertTrue(direct, direct.contains("sales;"));

            assertEquals(direct, listDatasets(stub, "ProxyServer=127.0.0.1", "ProxyPort=" + proxy.getLocalPort(),
                    "ProxyUser=proxy-user", "ProxyPassword=secret"));
            assertTrue(proxyLog.toString(), proxyLog.toString().contains(
                    "GET " + stub.getEndpoint() + "/bigquery/v2/projects/my-project/datasets"));

            assertEquals(direct, listDatasets(stub, "FirewallType=TUNNEL", "FirewallServer=127.0.0.1",
                    "FirewallPort=" + proxy.getLocalPort(), "FirewallUser=proxy-user", "FirewallPassword=secret"));
            assertTrue(proxyLog.toString(), proxyLog.toString().contains("CONNECT 127.0.0.1:" + stub.getPort() + " HTTP/1.1\n"));

            assertEquals(direct, listDatasets(stub, "FirewallType=SOCKS5", "FirewallServer=127.0.0.1",
                    "FirewallPort=" + socks.getLocalPort(), "FirewallUser=fw-user", "FirewallPassword=fw-pass"));
            assertTrue(socksLog.toString(), socksLog.toString().startsWith("127.0.0.1:" + stub.getPort() + "\n"));

            // a host in ProxyExceptions goes direct; wrong credentials are refused
            int before = proxyLog.length();
            assertEquals(direct, listDatasets(stub, "ProxyServer=127.0.0.1", "ProxyPort=" + proxy.getLocalPort(),
                    "ProxyExceptions=\"localhost;127.0.0.*\""));
            assertEquals(before, proxyLog.length());
            try {
                listDatasets(stub, "FirewallType=SOCKS5", "FirewallServer=127.0.0.1", "FirewallPort=" + socks.getLocalPort(),
                        "FirewallUser=fw-user", "FirewallPassword=wrong");
                fail();
            } catch (java.sql.SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("SOCKS5"));
            }
        } finally {
            stub.stop();
        }
    }

    /** A self-signed certificate for CN=bigquery.example, trusted by no machine. */
    private static final String SELF_SIGNED = "MIIBUDCB9qADAgECAgkA+pkGKjAO/GUwCgYIKoZIzj0EAwIwGzEZMBcGA1UEAxMQ"
            + "YmlncXVlcnkuZXhhbXBsZTAgFw0yNjEyMTgwNDEzMDRaGA8yMTI2MTEyNDA0MTMwNFowGzEZMBcGA1UEAxMQYmlncXVlcnkuZXhhbXBsZTBZMBMGByqGSM49AgEGCCqG"
            + "SM49AwEHA0IABAKcunNNsbYGjbsoRzXbifH5LYPv8rNRJQZZHnO4HW7Zk6ET2epjDUqy+bFnkQb40nr2SJ0yPRI52OEoDOkQahqjITAfMB0GA1UdDgQWBBTVzZDQWFvc"
            + "26OiixkeHNtzu8hzlzAKBggqhkjOPQQDAgNJADBGAiEAihBAifLYErYHcRIpdlgiF74w0iloVwDzsRFNlF4Gx80CIQCdgtOf5AyelaJtNwEqOf0PLkzrIivprPtdkpYk"
            + "jOlFNQ==";

    @Test
    public void sslServerCertAcceptsTheCertificateByThumbprintButNotBySubjectAlone() throws Exception {
        java.security.cert.X509Certificate[] chain = { (java.security.cert.X509Certificate) java.security.cert.CertificateFactory
                .getInstance("X.509").generateCertificate(new ByteArrayInputStream(java.util.Base64.getDecoder().decode(SELF_SIGNED))) };
        new HttpConnection.ServerCertTrustManager(
                "32:66:31:6B:27:AD:40:19:E5:9F:43:4B:A6:EC:D0:24:30:C1:74:E7:EE:50:AF:A8:2D:AB:FA:B9:4A:9F:45:ED")
                .checkServerTrusted(chain, "ECDHE_ECDSA");
        try {
            new HttpConnection.ServerCertTrustManager("CN=bigquery.example").checkServerTrusted(chain, "ECDHE_ECDSA");
            fail("a self-signed certificate was accepted by its subject");
        } catch (java.security.cert.CertificateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("SSLServerCert"));
        }
    }
}
