package ZenteVan;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * The driver's HTTP client connection: runs one request of an UploadRequest over a socket of its
 * own, reaching the server directly, through an HTTP proxy (ProxyServer, ProxyAutoDetect; CONNECT
 * for https) and/or through a firewall (FirewallType TUNNEL, SOCKS4 or SOCKS5), with TLS checked
 * against SSLServerCert, and the Timeout on connect and on every read. HTTP/1.1 (Content-Length
 * or chunked bodies, gzip/deflate, redirects) or HTTP/2 (through Http2Connection) when the request
 * asks for version 2.0. The response is handed to a ParserCallback as it arrives.
 */
public class HttpConnection {
    static final int ATTR_STATUS = 1;
    static final int ATTR_DATA = 2;
    static final int ATTR_END = 3;
    static final int ATTR_RESET = 4;
    static final int ATTR_WINDOW_USED = 5;

    private static final int MAX_REDIRECTS = 10;

    private final Object events;
    private final Object context;
    private ParserCallback callback = new ResponseDiscarder();
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private volatile boolean aborted;
    private boolean viaProxy;
    private boolean sendAuthorization = true;
    private String proxyAuthorization;
    private int status;
    private String statusText = "";
    private final List<String[]> responseHeaders = new ArrayList<String[]>();

    // HTTP/2 state of the one stream the connection runs
    private Http2Connection http2;
    private int connectionSendWindow;
    private int streamSendWindow;
    private int peerInitialWindow;
    private boolean streamEnded;
    private String resetMessage;

    // component use: the request set up with setUrl etc. and run by send
    private boolean persistent;
    private String connectedRoute;
    private int timeoutSeconds = 60;
    private String url;
    private byte[] postData;
    private String requestContentType;
    private String accept;
    private byte[] responseData = new byte[0];

    /**
     * @param events  the object events are meant for (kept for the component wrappers)
     * @param context the object the connection works for (kept for the component wrappers)
     */
    public HttpConnection(Object events, Object context) {
        this.events = events;
        this.context = context;
    }

    public Object getEvents() {
        return events;
    }

    public Object getContext() {
        return context;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    /** @return the response headers (and HTTP/2 or chunked trailers) as name/value pairs */
    public List<String[]> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * Runs the request and hands its response to the callback.
     *
     * @return the HTTP status of the (last, after redirects) response
     */
    public int execute(UploadRequest request, String method, ParserCallback callback) throws IOException {
        this.callback = callback == null ? new ResponseDiscarder() : callback;
        aborted = false;
        URI uri = toUri(request.getUrl());
        boolean withBody = request.hasBody();
        sendAuthorization = true;
        for (int redirects = 0;; redirects++) {
            responseHeaders.clear();
            status = 0;
            statusText = "";
            boolean keepOpen = false;
            try {
                String route = uri.getScheme().toLowerCase() + "://" + uri.getRawAuthority() + " " + request.getRoute();
                boolean reused = persistent && socket != null && !socket.isClosed() && route.equals(connectedRoute)
                        && !request.isHttp2();
                if (!reused) {
                    close();
                    connect(uri, request);
                    connectedRoute = route;
                    this.callback.onConnected(0, "Connected to " + uri.getHost() + ".");
                }
                if (request.isHttp2()) {
                    executeHttp2(uri, request, method, withBody);
                    return status;
                }
                try {
                    writeRequest(uri, request, method, withBody);
                    readHead();
                } catch (IOException e) {
                    if (!reused || aborted) {
                        throw e;
                    }
                    // the server closed the kept connection: once more on a new one
                    close();
                    connect(uri, request);
                    connectedRoute = route;
                    writeRequest(uri, request, method, withBody);
                    readHead();
                }
                String location = header("Location");
                if (isRedirect(status) && location != null && request.getBooleanOption("FollowRedirects", true)
                        && redirects < MAX_REDIRECTS) {
                    boolean[] accept = { true };
                    this.callback.onRedirect(location, accept);
                    if (accept[0]) {
                        URI target = uri.resolve(location.trim());
                        if (!sameServer(uri, target)) {
                            sendAuthorization = false;
                        }
                        uri = target;
                        if (status == 303 || ((status == 301 || status == 302) && "POST".equals(method))) {
                            method = "GET";
                            withBody = false;
                        }
                        continue;
                    }
                }
                for (String[] h : responseHeaders) {
                    this.callback.onHeader(h[0], h[1]);
                }
                keepOpen = readBody(method) && persistent && !"close".equalsIgnoreCase(String.valueOf(header("Connection")).trim());
                return status;
            } catch (IOException e) {
                if (aborted) {
                    throw new InterruptedIOException("Interrupted.");
                }
                throw e;
            } catch (UncheckedIOException e) {
                if (aborted) {
                    throw new InterruptedIOException("Interrupted.");
                }
                throw e.getCause();
            } finally {
                if (!keepOpen) {
                    close();
                }
            }
        }
    }

    /** Stops a running request from another thread: its execute fails with "Interrupted.". */
    public void abort() {
        aborted = true;
        close();
    }

    public boolean isAborted() {
        return aborted;
    }

    public void close() {
        Socket s = socket;
        socket = null;
        connectedRoute = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
            callback.onDisconnected(0, "Disconnected.");
        }
    }

    static URI toUri(String url) throws IOException {
        if (url == null || url.length() == 0) {
            throw new IOException("No URL was given for the request.");
        }
        try {
            URI uri = new URI(url.trim());
            String scheme = uri.getScheme();
            if (uri.getHost() == null || scheme == null
                    || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                throw new IOException("Invalid URL: " + url);
            }
            return uri;
        } catch (URISyntaxException e) {
            throw new IOException("Invalid URL: " + url + " (" + e.getReason() + ").", e);
        }
    }

    private static boolean sameServer(URI a, URI b) {
        int pa = a.getPort() > 0 ? a.getPort() : "https".equalsIgnoreCase(a.getScheme()) ? 443 : 80;
        int pb = b.getPort() > 0 ? b.getPort() : "https".equalsIgnoreCase(b.getScheme()) ? 443 : 80;
        return a.getHost().equalsIgnoreCase(String.valueOf(b.getHost())) && pa == pb;
    }

    private static boolean isRedirect(int code) {
        return code == 301 || code == 302 || code == 303 || code == 307 || code == 308;
    }

    private String header(String name) {
        String value = null;
        for (String[] h : responseHeaders) {
            if (h[0].equalsIgnoreCase(name)) {
                value = value == null ? h[1] : value + ", " + h[1];
            }
        }
        return value;
    }

    // ------------------------------------------------------------------ connecting

    private void connect(URI uri, UploadRequest request) throws IOException {
        boolean tls = "https".equalsIgnoreCase(uri.getScheme());
        String host = uri.getHost();
        int port = uri.getPort() > 0 ? uri.getPort() : tls ? 443 : 80;
        int timeout = Math.max(0, request.getTimeout()) * 1000;

        String proxyHost = null;
        int proxyPort = 80;
        if (request.getBooleanOption("ProxyAutoDetect", false)) {
            for (Proxy p : ProxySelector.getDefault().select(uri)) {
                if (p.type() == Proxy.Type.HTTP && p.address() instanceof InetSocketAddress) {
                    proxyHost = ((InetSocketAddress) p.address()).getHostString();
                    proxyPort = ((InetSocketAddress) p.address()).getPort();
                    break;
                }
            }
        } else if (!isEmpty(request.getOption("ProxyServer"))) {
            proxyHost = request.getOption("ProxyServer").trim();
            proxyPort = request.getIntOption("ProxyPort", 80);
        }
        if (proxyHost != null && isProxyException(host, request.getOption("ProxyExceptions"))) {
            proxyHost = null;
        }
        proxyAuthorization = null;
        if (proxyHost != null && !isEmpty(request.getOption("ProxyUser"))) {
            String scheme = request.getOption("ProxyAuthScheme");
            if (isEmpty(scheme) || "BASIC".equalsIgnoreCase(scheme.trim())) {
                proxyAuthorization = basic(request.getOption("ProxyUser"), request.getOption("ProxyPassword"));
            }
        }

        String hopHost = proxyHost != null ? proxyHost : host;
        int hopPort = proxyHost != null ? proxyPort : port;
        String firewall = request.getOption("FirewallType");
        firewall = isEmpty(firewall) || isEmpty(request.getOption("FirewallServer")) ? "NONE" : firewall.trim().toUpperCase();

        Socket s = new Socket();
        socket = s;
        try {
            if (aborted) {
                throw new InterruptedIOException("Interrupted.");
            }
            if ("NONE".equals(firewall)) {
                s.connect(new InetSocketAddress(hopHost, hopPort), timeout);
                s.setSoTimeout(timeout);
            } else {
                int firewallPort = request.getIntOption("FirewallPort", 0);
                if (firewallPort <= 0) {
                    firewallPort = "TUNNEL".equals(firewall) ? 80 : 1080;
                }
                s.connect(new InetSocketAddress(request.getOption("FirewallServer").trim(), firewallPort), timeout);
                s.setSoTimeout(timeout);
                String user = request.getOption("FirewallUser");
                String password = request.getOption("FirewallPassword");
                if ("TUNNEL".equals(firewall)) {
                    tunnel(s, hopHost, hopPort, isEmpty(user) ? null : basic(user, password), "The firewall");
                } else if ("SOCKS5".equals(firewall)) {
                    socks5(s, hopHost, hopPort, user, password);
                } else if ("SOCKS4".equals(firewall)) {
                    socks4(s, hopHost, hopPort, user);
                } else {
                    throw new IOException("Unknown FirewallType: " + firewall + ".");
                }
            }
            s.setTcpNoDelay(true);

            viaProxy = false;
            if (proxyHost != null) {
                String sslType = request.getOption("ProxySSLType");
                sslType = isEmpty(sslType) ? "AUTO" : sslType.trim().toUpperCase();
                if ("ALWAYS".equals(sslType)) {
                    s = wrapTls(s, proxyHost, proxyPort, request, false);
                }
                if (tls || "TUNNEL".equals(sslType)) {
                    tunnel(s, host, port, proxyAuthorization, "The proxy");
                } else {
                    viaProxy = true;
                }
            }
            if (tls) {
                s = wrapTls(s, host, port, request, request.isHttp2());
            }
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException e2) {
                // the first error is the one to report
            }
            throw e;
        }
        socket = s;
        in = new BufferedInputStream(s.getInputStream(), 16384);
        out = new BufferedOutputStream(s.getOutputStream(), 16384);
    }

    static boolean isProxyException(String host, String exceptions) {
        if (isEmpty(exceptions)) {
            return false;
        }
        for (String entry : exceptions.split("[;,]")) {
            String e = entry.trim();
            if (e.length() == 0) {
                continue;
            }
            String regex = "\\Q" + e.replace("*", "\\E.*\\Q") + "\\E";
            if (Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(host).matches()) {
                return true;
            }
        }
        return false;
    }

    static String basic(String user, String password) {
        String pair = (user == null ? "" : user) + ":" + (password == null ? "" : password);
        return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Opens a tunnel with CONNECT through the proxy or firewall the socket is connected to. */
    static void tunnel(Socket s, String host, int port, String authorization, String who) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("CONNECT ").append(host).append(':').append(port).append(" HTTP/1.1\r\n");
        sb.append("Host: ").append(host).append(':').append(port).append("\r\n");
        if (authorization != null) {
            sb.append("Proxy-Authorization: ").append(authorization).append("\r\n");
        }
        sb.append("\r\n");
        OutputStream o = s.getOutputStream();
        o.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        o.flush();
        InputStream i = s.getInputStream();
        String line = readLine(i);
        if (line == null) {
            throw new IOException(who + " closed the connection before answering CONNECT.");
        }
        String[] parts = line.split(" ", 3);
        int code = parts.length > 1 ? parseStatus(parts[1], line) : 0;
        String headerLine;
        while ((headerLine = readLine(i)) != null && headerLine.length() > 0) {
            // the headers of the CONNECT answer are not used
        }
        if (code / 100 != 2) {
            throw new IOException(who + " refused the tunnel to " + host + ":" + port + ": " + line);
        }
    }

    static void socks5(Socket s, String host, int port, String user, String password) throws IOException {
        OutputStream o = s.getOutputStream();
        DataInputStream i = new DataInputStream(s.getInputStream());
        boolean auth = !isEmpty(user);
        o.write(auth ? new byte[] { 5, 2, 0, 2 } : new byte[] { 5, 1, 0 });
        o.flush();
        if (i.readUnsignedByte() != 5) {
            throw new IOException("SOCKS5: the firewall did not answer as a SOCKS5 server.");
        }
        int method = i.readUnsignedByte();
        if (method == 2 && auth) {
            byte[] u = user.getBytes(StandardCharsets.UTF_8);
            byte[] p = (password == null ? "" : password).getBytes(StandardCharsets.UTF_8);
            o.write(1);
            o.write(u.length);
            o.write(u);
            o.write(p.length);
            o.write(p);
            o.flush();
            i.readUnsignedByte();
            if (i.readUnsignedByte() != 0) {
                throw new IOException("SOCKS5: the firewall refused the FirewallUser and FirewallPassword.");
            }
        } else if (method != 0) {
            throw new IOException("SOCKS5: the firewall accepts none of the offered authentication methods.");
        }
        byte[] h = host.getBytes(StandardCharsets.ISO_8859_1);
        o.write(new byte[] { 5, 1, 0, 3, (byte) h.length });
        o.write(h);
        o.write(port >>> 8);
        o.write(port);
        o.flush();
        i.readUnsignedByte();
        int reply = i.readUnsignedByte();
        i.readUnsignedByte();
        int type = i.readUnsignedByte();
        if (reply != 0) {
            throw new IOException("SOCKS5: the firewall could not connect to " + host + ":" + port + " (reply " + reply + ").");
        }
        int skip = type == 1 ? 4 : type == 4 ? 16 : i.readUnsignedByte();
        i.readFully(new byte[skip + 2]);
    }

    static void socks4(Socket s, String host, int port, String user) throws IOException {
        OutputStream o = s.getOutputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(4);
        b.write(1);
        b.write(port >>> 8);
        b.write(port);
        byte[] ip = ipv4(host);
        b.write(ip == null ? new byte[] { 0, 0, 0, 1 } : ip, 0, 4);
        byte[] u = (user == null ? "" : user).getBytes(StandardCharsets.ISO_8859_1);
        b.write(u, 0, u.length);
        b.write(0);
        if (ip == null) { // SOCKS4a: the firewall resolves the name
            byte[] h = host.getBytes(StandardCharsets.ISO_8859_1);
            b.write(h, 0, h.length);
            b.write(0);
        }
        o.write(b.toByteArray());
        o.flush();
        byte[] reply = new byte[8];
        new DataInputStream(s.getInputStream()).readFully(reply);
        if (reply[1] != 0x5a) {
            throw new IOException("SOCKS4: the firewall could not connect to " + host + ":" + port + " (reply "
                    + (reply[1] & 0xff) + ").");
        }
    }

    private static byte[] ipv4(String host) {
        String[] parts = host.split("\\.");
        if (parts.length != 4) {
            return null;
        }
        byte[] ip = new byte[4];
        for (int i = 0; i < 4; i++) {
            try {
                int v = Integer.parseInt(parts[i]);
                if (v < 0 || v > 255) {
                    return null;
                }
                ip[i] = (byte) v;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return ip;
    }

    private Socket wrapTls(Socket plain, String host, int port, UploadRequest request, boolean http2) throws IOException {
        String serverCert = request.getOption("SSLServerCert");
        SSLSocket ssl;
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(request.getClientKeyManagers(), isEmpty(serverCert) ? null : new TrustManager[] { new ServerCertTrustManager(serverCert) }, null);
            ssl = (SSLSocket) ctx.getSocketFactory().createSocket(plain, host, port, true);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("Cannot set up TLS: " + e.getMessage(), e);
        }
        SSLParameters params = ssl.getSSLParameters();
        if (isEmpty(serverCert)) {
            params.setEndpointIdentificationAlgorithm("HTTPS");
        }
        if (http2) {
            params.setApplicationProtocols(new String[] { "h2" });
        }
        ssl.setSSLParameters(params);
        ssl.startHandshake();
        callback.onSslStatus("TLS established with " + host + " (" + ssl.getSession().getProtocol() + ").");
        return ssl;
    }

    // ------------------------------------------------------------------ HTTP/1.1

    private void writeRequest(URI uri, UploadRequest request, String method, boolean withBody) throws IOException {
        String target = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            target += "?" + uri.getRawQuery();
        }
        if (viaProxy) {
            target = uri.getScheme().toLowerCase() + "://" + uri.getRawAuthority() + target;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(method).append(' ').append(target).append(" HTTP/1.1\r\n");
        sb.append("Host: ").append(uri.getRawAuthority()).append("\r\n");
        appendHeader(sb, "User-Agent", request.getUserAgent());
        appendHeader(sb, "Accept", request.getAccept());
        if (request.getBooleanOption("AllowHTTPCompression", true)) {
            sb.append("Accept-Encoding: gzip, deflate\r\n");
        }
        appendHeader(sb, "Authorization", sendAuthorization ? request.getAuthorization() : null);
        if (viaProxy) {
            appendHeader(sb, "Proxy-Authorization", proxyAuthorization);
        }
        InputStream body = withBody ? request.openBody() : null;
        if (body != null) {
            appendHeader(sb, "Content-Type", request.getContentType());
        }
        for (String[] h : request.getHeaders()) {
            if (!h[0].equalsIgnoreCase("Host") && !h[0].equalsIgnoreCase("Content-Length")
                    && !h[0].equalsIgnoreCase("Transfer-Encoding")) {
                appendHeader(sb, h[0], h[1]);
            }
        }
        byte[] bytes = withBody && request.getBodyStream() == null ? request.getBody() : null;
        if (bytes != null) {
            sb.append("Content-Length: ").append(bytes.length).append("\r\n");
        } else if (body != null) {
            sb.append("Transfer-Encoding: chunked\r\n");
        } else if ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)) {
            sb.append("Content-Length: 0\r\n");
        }
        sb.append("\r\n");
        callback.onLog(sb.toString(), 3, "Request");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        callback.onStartTransfer(0);
        if (bytes != null) {
            out.write(bytes);
        } else if (body != null) {
            writeChunked(body, out);
        }
        out.flush();
        callback.onEndTransfer(0);
    }

    private static void appendHeader(StringBuilder sb, String name, String value) {
        if (value != null && value.length() > 0) {
            sb.append(name).append(": ").append(value.replace("\r", "").replace("\n", "")).append("\r\n");
        }
    }

    /** Writes the stream as chunked transfer coding (RFC 7230 4.1), ending with the last chunk. */
    static void writeChunked(InputStream body, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = body.read(buffer)) >= 0) {
            if (n == 0) {
                continue;
            }
            out.write((Integer.toHexString(n) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(buffer, 0, n);
            out.write('\r');
            out.write('\n');
        }
        out.write("0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Reads the status line and headers, passing over interim (1xx) answers. */
    private void readHead() throws IOException {
        while (true) {
            String line = readLine(in);
            if (line == null) {
                throw new EOFException("The server closed the connection before sending a response.");
            }
            if (!line.startsWith("HTTP/")) {
                throw new IOException("Invalid HTTP status line: " + line);
            }
            String[] parts = line.split(" ", 3);
            status = parts.length > 1 ? parseStatus(parts[1], line) : parseStatus("", line);
            statusText = parts.length > 2 ? parts[2].trim() : "";
            responseHeaders.clear();
            readHeaders(in, responseHeaders);
            if (status / 100 != 1 || status == 101) {
                return;
            }
        }
    }

    private static int parseStatus(String code, String line) throws IOException {
        try {
            int value = Integer.parseInt(code.trim());
            if (value >= 100 && value <= 999) {
                return value;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new IOException("Invalid HTTP status line: " + line);
    }

    static void readHeaders(InputStream input, List<String[]> headers) throws IOException {
        String line;
        while ((line = readLine(input)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                throw new IOException("Invalid HTTP header line: " + line);
            }
            headers.add(new String[] { line.substring(0, colon).trim(), line.substring(colon + 1).trim() });
        }
        if (line == null) {
            throw new EOFException("The server closed the connection in the middle of the response headers.");
        }
    }

    /** Reads a line ended by LF (a CR before it is dropped); null at the end of the stream. */
    static String readLine(InputStream input) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream(80);
        int c;
        while ((c = input.read()) >= 0 && c != '\n') {
            if (line.size() > 65536) {
                throw new IOException("HTTP line too long.");
            }
            line.write(c);
        }
        if (c < 0 && line.size() == 0) {
            return null;
        }
        byte[] bytes = line.toByteArray();
        int length = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
        return new String(bytes, 0, length, StandardCharsets.ISO_8859_1);
    }

    /** Reads the body to its end; returns false when only the end of the connection ended it. */
    private boolean readBody(String method) throws IOException {
        boolean delimited = true;
        callback.onStartTransfer(1);
        if (!"HEAD".equals(method) && status != 204 && status != 304 && status / 100 != 1) {
            InputStream body;
            String transferEncoding = header("Transfer-Encoding");
            String length = header("Content-Length");
            if (transferEncoding != null && transferEncoding.toLowerCase().contains("chunked")) {
                body = new ChunkedInputStream(in, this);
            } else if (length != null) {
                try {
                    body = new LengthInputStream(in, Long.parseLong(length.trim()));
                } catch (NumberFormatException e) {
                    throw new IOException("Invalid Content-Length: " + length);
                }
            } else {
                body = in;
                delimited = false;
            }
            InputStream framed = body;
            String encoding = header("Content-Encoding");
            if (encoding != null && encoding.trim().equalsIgnoreCase("gzip")) {
                body = new GZIPInputStream(body);
            } else if (encoding != null && encoding.trim().equalsIgnoreCase("deflate")) {
                body = new InflaterInputStream(body);
            }
            byte[] buffer = new byte[16384];
            int n;
            while ((n = body.read(buffer)) >= 0) {
                if (n > 0) {
                    callback.onTransfer(1, buffer, 0, n);
                }
            }
            if (delimited && framed != body) {
                while (framed.read(buffer) >= 0) {
                    // the rest of the framing (last chunk, trailers) after the decoded data
                }
            }
        }
        callback.onEndTransfer(1);
        return delimited;
    }

    /** A trailer of a chunked body came. */
    void addTrailer(String name, String value) {
        responseHeaders.add(new String[] { name, value });
        callback.onHeader(name, value);
    }

    /** Decodes chunked transfer coding (RFC 7230 4.1); the trailers go to the connection. */
    static class ChunkedInputStream extends InputStream {
        private final InputStream in;
        private final HttpConnection owner;
        private long left;
        private boolean done;

        ChunkedInputStream(InputStream in, HttpConnection owner) {
            this.in = in;
            this.owner = owner;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (done) {
                return -1;
            }
            if (left == 0) {
                String line = readLine(in);
                if (line == null) {
                    throw new EOFException("The connection closed in the middle of a chunked response body.");
                }
                int semicolon = line.indexOf(';');
                String size = (semicolon >= 0 ? line.substring(0, semicolon) : line).trim();
                try {
                    left = Long.parseLong(size, 16);
                } catch (NumberFormatException e) {
                    throw new IOException("Invalid chunk size in a chunked response body: " + line);
                }
                if (left < 0) {
                    throw new IOException("Invalid chunk size in a chunked response body: " + line);
                }
                if (left == 0) {
                    List<String[]> trailers = new ArrayList<String[]>();
                    readHeaders(in, trailers);
                    if (owner != null) {
                        for (String[] t : trailers) {
                            owner.addTrailer(t[0], t[1]);
                        }
                    }
                    done = true;
                    return -1;
                }
            }
            int n = in.read(b, off, (int) Math.min(len, left));
            if (n < 0) {
                throw new EOFException("The connection closed in the middle of a chunk.");
            }
            left -= n;
            if (left == 0) {
                String end = readLine(in);
                if (end == null || end.length() > 0) {
                    throw new IOException("A chunk of the response body is not followed by CRLF.");
                }
            }
            return n;
        }
    }

    /** A body of Content-Length bytes; it fails if the connection closes before all came. */
    static class LengthInputStream extends InputStream {
        private final InputStream in;
        private long left;

        LengthInputStream(InputStream in, long length) {
            this.in = in;
            this.left = length;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (left <= 0) {
                return -1;
            }
            int n = in.read(b, off, (int) Math.min(len, left));
            if (n < 0) {
                throw new EOFException("The connection closed with " + left + " bytes of the response body still to come.");
            }
            left -= n;
            return n;
        }
    }

    // ------------------------------------------------------------------ HTTP/2

    private void executeHttp2(URI uri, UploadRequest request, String method, boolean withBody) throws IOException {
        connectionSendWindow = 65535;
        streamSendWindow = 65535;
        peerInitialWindow = 65535;
        streamEnded = false;
        resetMessage = null;
        http2 = new Http2Connection(this);
        http2.setTimeoutSeconds(Math.max(0, request.getTimeout()));
        int localWindow = request.getIntOption("HTTP2LocalWindowSize", 0);
        if (localWindow > 0) {
            http2.setInitialWindowSize(localWindow);
        }
        try {
            http2.start();
            String path = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                path += "?" + uri.getRawQuery();
            }
            Vector<String[]> heads = new Vector<String[]>();
            heads.add(new String[] { ":method", method });
            heads.add(new String[] { ":scheme", uri.getScheme().toLowerCase() });
            heads.add(new String[] { ":authority", uri.getRawAuthority() });
            heads.add(new String[] { ":path", path });
            addHttp2Header(heads, "user-agent", request.getUserAgent());
            addHttp2Header(heads, "accept", request.getAccept());
            addHttp2Header(heads, "authorization", sendAuthorization ? request.getAuthorization() : null);
            byte[] body = null;
            if (withBody) {
                body = readAll(request.openBody());
                addHttp2Header(heads, "content-type", request.getContentType());
                heads.add(new String[] { "content-length", String.valueOf(body.length) });
            }
            for (String[] h : request.getHeaders()) {
                String name = h[0].toLowerCase();
                if (!name.equals("connection") && !name.equals("keep-alive") && !name.equals("transfer-encoding")
                        && !name.equals("upgrade") && !name.equals("host") && !name.equals("content-length")
                        && !(name.equals("te") && !"trailers".equalsIgnoreCase(h[1].trim()))) {
                    addHttp2Header(heads, name, h[1]);
                }
            }
            http2.sendHeaders(heads, body == null);
            if (body != null) {
                http2.sendData(body, 0, body.length, true);
            }
            http2.flush();
            callback.onStartTransfer(1);
            while (!streamEnded) {
                readFrame();
                if (resetMessage != null) {
                    throw new IOException(resetMessage);
                }
                http2.checkTimeout();
            }
            if (resetMessage != null) {
                throw new IOException(resetMessage);
            }
            callback.onEndTransfer(1);
        } catch (UncheckedIOException e) {
            throw e.getCause();
        } finally {
            http2.release();
            http2 = null;
        }
    }

    private static void addHttp2Header(Vector<String[]> heads, String name, String value) {
        if (value != null && value.length() > 0) {
            heads.add(new String[] { name, value });
        }
    }

    static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (input != null) {
            byte[] chunk = new byte[8192];
            int n;
            while ((n = input.read(chunk)) >= 0) {
                buffer.write(chunk, 0, n);
            }
        }
        return buffer.toByteArray();
    }

    private byte[] readFully(int length) throws IOException {
        byte[] data = new byte[length];
        int off = 0;
        while (off < length) {
            int n = in.read(data, off, length - off);
            if (n < 0) {
                throw new EOFException("The server closed the HTTP/2 connection.");
            }
            off += n;
        }
        return data;
    }

    /** Reads one HTTP/2 frame (RFC 7540 4.1) and acts on it. */
    void readFrame() throws IOException {
        byte[] head = readFully(9);
        int length = ((head[0] & 0xff) << 16) | ((head[1] & 0xff) << 8) | (head[2] & 0xff);
        int type = head[3] & 0xff;
        int flags = head[4] & 0xff;
        int streamId = ((head[5] & 0x7f) << 24) | ((head[6] & 0xff) << 16) | ((head[7] & 0xff) << 8) | (head[8] & 0xff);
        byte[] payload = readFully(length);
        switch (type) {
        case Http2Stream.DATA:
            if (streamId == 0) {
                throw new IOException("HTTP/2 protocol error: DATA on stream 0.");
            }
            http2.receiveData(unpad(payload, flags, 0), 0, (flags & Http2Stream.FLAG_END_STREAM) != 0);
            break;
        case Http2Stream.HEADERS:
        case 0x5: { // PUSH_PROMISE: its block is decoded to keep the table right, and the stream refused
            int skip = type == Http2Stream.HEADERS ? ((flags & 0x20) != 0 ? 5 : 0) : 4;
            byte[] fragment = unpad(payload, flags, skip);
            ByteArrayOutputStream block = new ByteArrayOutputStream();
            block.write(fragment, 0, fragment.length);
            int f = flags;
            while ((f & Http2Stream.FLAG_END_HEADERS) == 0) {
                byte[] next = readFully(9);
                f = next[4] & 0xff;
                if ((next[3] & 0xff) != Http2Stream.CONTINUATION) {
                    throw new IOException("HTTP/2 protocol error: header block not followed by CONTINUATION.");
                }
                int n = ((next[0] & 0xff) << 16) | ((next[1] & 0xff) << 8) | (next[2] & 0xff);
                byte[] more = readFully(n);
                block.write(more, 0, more.length);
            }
            byte[] bytes = block.toByteArray();
            List<String[]> headers = http2.getDecoder().decode(bytes, 0, bytes.length);
            if (type == 0x5) {
                int promised = ((payload[(flags & 0x8) != 0 ? 1 : 0] & 0x7f) << 24)
                        | ((payload[(flags & 0x8) != 0 ? 2 : 1] & 0xff) << 16)
                        | ((payload[(flags & 0x8) != 0 ? 3 : 2] & 0xff) << 8) | (payload[(flags & 0x8) != 0 ? 4 : 3] & 0xff);
                byte[] refuse = Http2Stream.frameHeader(4, Http2Stream.RST_STREAM, 0, promised, 0);
                refuse[12] = 0x7; // REFUSED_STREAM
                http2.receive(refuse);
                break;
            }
            for (String[] h : headers) {
                if (":status".equals(h[0])) {
                    setAttribute(ATTR_STATUS, Integer.valueOf(h[1].trim()));
                } else if (!h[0].startsWith(":")) {
                    http2.addHeader(h[0], h[1]);
                }
            }
            if ((flags & Http2Stream.FLAG_END_STREAM) != 0) {
                http2.receiveData(new byte[0], 0, true);
            }
            break;
        }
        case Http2Stream.RST_STREAM:
            if (payload.length != 4) {
                throw new IOException("HTTP/2 frame size error: RST_STREAM of " + payload.length + " bytes.");
            }
            resetMessage = "HTTP/2 stream reset by the server, error code " + (((payload[0] & 0xff) << 24)
                    | ((payload[1] & 0xff) << 16) | ((payload[2] & 0xff) << 8) | (payload[3] & 0xff)) + ".";
            break;
        case SettingsFrame.TYPE: {
            SettingsFrame settings = SettingsFrame.parse(payload, flags, streamId);
            http2.setHeader("Receive HTTP/2 Frame type is SettingsFrame(" + settings.getDescription() + ").", "HTTP2");
            if (!settings.isAck()) {
                for (java.util.Map.Entry<Integer, Integer> e : settings.getSettings().entrySet()) {
                    int value = e.getValue();
                    switch (e.getKey()) {
                    case SettingsFrame.HEADER_TABLE_SIZE:
                        http2.setHeaderTableSize(value);
                        break;
                    case SettingsFrame.MAX_CONCURRENT_STREAMS:
                        http2.setMaxConcurrent(value);
                        break;
                    case SettingsFrame.INITIAL_WINDOW_SIZE:
                        streamSendWindow += value - peerInitialWindow;
                        peerInitialWindow = value;
                        break;
                    case SettingsFrame.MAX_FRAME_SIZE:
                        http2.setMaxPayload(value);
                        break;
                    case SettingsFrame.MAX_HEADER_LIST_SIZE:
                        http2.setMaxHeaderListSize(value);
                        break;
                    default:
                        break;
                    }
                }
                SettingsFrame ack = new SettingsFrame();
                ack.setAck(true);
                http2.receive(ack.toBytes());
            }
            break;
        }
        case 0x6: // PING
            if ((flags & 0x1) == 0) {
                byte[] pong = Http2Stream.frameHeader(payload.length, 0x6, 0x1, 0, 0);
                System.arraycopy(payload, 0, pong, 9, payload.length);
                http2.receive(pong);
            }
            break;
        case 0x7: { // GOAWAY
            int last = ((payload[0] & 0x7f) << 24) | ((payload[1] & 0xff) << 16) | ((payload[2] & 0xff) << 8) | (payload[3] & 0xff);
            int error = ((payload[4] & 0xff) << 24) | ((payload[5] & 0xff) << 16) | ((payload[6] & 0xff) << 8) | (payload[7] & 0xff);
            if (last < 1 || error != 0) {
                resetMessage = "HTTP/2 connection closed by the server (GOAWAY, error code " + error + ").";
            }
            break;
        }
        case WindowUpdateFrame.TYPE: {
            WindowUpdateFrame update = WindowUpdateFrame.parse(payload, streamId);
            if (streamId == 0) {
                connectionSendWindow += update.getIncrement();
            } else {
                streamSendWindow += update.getIncrement();
            }
            break;
        }
        default: // PRIORITY and unknown frame types are ignored
            break;
        }
    }

    /** The payload without its padding (PADDED flag) and the first skip bytes after the pad length. */
    private static byte[] unpad(byte[] payload, int flags, int skip) throws IOException {
        int start = skip;
        int end = payload.length;
        if ((flags & 0x8) != 0) {
            if (payload.length == 0) {
                throw new IOException("HTTP/2 protocol error: padded frame without pad length.");
            }
            start++;
            end -= payload[0] & 0xff;
        }
        if (end < start) {
            throw new IOException("HTTP/2 protocol error: padding longer than the frame.");
        }
        byte[] data = new byte[end - start];
        System.arraycopy(payload, start, data, 0, data.length);
        return data;
    }

    // ------------------------------------------------------------------ component use

    /** Keeps the connection open between requests to the same server (HTTP/1.1 keep-alive). */
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setTimeout(int seconds) {
        this.timeoutSeconds = seconds;
    }

    public int getTimeout() {
        return timeoutSeconds;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setPostData(byte[] data, int offset, int length) {
        this.postData = data == null ? null : java.util.Arrays.copyOfRange(data, offset, offset + length);
    }

    public void setContentType(String contentType) {
        this.requestContentType = contentType;
    }

    public void setAccept(String accept) {
        this.accept = accept;
    }

    /**
     * Sends the request set up with setUrl, setPostData, setContentType and setAccept: method 1
     * GET, 2 POST (with the post data), 3 PUT (with the post data), 4 DELETE, 5 HEAD. The response
     * body is then in getResponseData; an error status fails with its code.
     */
    public void send(int method) throws DriverException {
        String[] names = { "", "GET", "POST", "PUT", "DELETE", "HEAD" };
        if (method < 1 || method >= names.length) {
            throw new DriverException(101, "Unknown HTTP method: " + method);
        }
        UploadRequest request = new UploadRequest();
        request.setUrl(url);
        request.setTimeout(timeoutSeconds);
        request.setAccept(accept);
        if ((method == 2 || method == 3) && postData != null) {
            request.setBody(postData);
            request.setContentType(requestContentType);
        }
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        ParserCallback collector = new ResponseDiscarder() {
            @Override
            public void onTransfer(int direction, byte[] chunk, int offset, int length) {
                if (direction == 1) {
                    data.write(chunk, offset, length);
                    byte[] part = java.util.Arrays.copyOfRange(chunk, offset, offset + length);
                    onResponseData(part, "", "", "", new boolean[] { false });
                }
            }
        };
        int code;
        try {
            code = execute(request, names[method], collector);
        } catch (IOException e) {
            String message = e.getMessage() == null ? e.toString() : e.getMessage();
            onError(aborted ? 302 : 301, message);
            throw new DriverException(e, aborted ? 302 : 301, message);
        }
        responseData = data.toByteArray();
        onText(code + " " + statusText);
        if (code >= 400) {
            String message = "HTTP protocol error. " + code + " " + statusText;
            onError(code, message);
            throw new DriverException(code, message);
        }
    }

    /** @return the body of the last response of send */
    public byte[] getResponseData() {
        return responseData;
    }

    /** @return the host of the URL set */
    public String getHost() {
        try {
            return toUri(url).getHost();
        } catch (IOException e) {
            return "";
        }
    }

    /** @return the port of the URL set (the scheme's default when it names none) */
    public int getPort() {
        try {
            URI uri = toUri(url);
            return uri.getPort() > 0 ? uri.getPort() : "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
        } catch (IOException e) {
            return 0;
        }
    }

    /** Closes the connection kept open. */
    public void disconnect(boolean graceful, boolean fireEvents) throws DriverException {
        if (!fireEvents) {
            ParserCallback quiet = new ResponseDiscarder();
            callback = quiet;
        }
        close();
    }

    /** Ends the work of the connection: the connection kept open is closed. */
    public void complete() {
        close();
    }

    /** Gives up everything the connection holds. */
    public void dispose() {
        close();
        postData = null;
        responseData = new byte[0];
    }

    /** Event: a request failed (code and message). */
    public void onError(int code, String message) {
    }

    /** Event: the status line of a response. */
    public void onText(String text) {
    }

    /** Event: a part of a response body arrived. */
    public void onResponseData(byte[] data, String header, String value, String extra, boolean[] flags) {
    }

    // ------------------------------------------------------------------ used by Http2Connection

    /** @return the part of the peer's flow-control window (stream and connection) still open */
    public int getWindowSize() {
        return Math.min(connectionSendWindow, streamSendWindow);
    }

    public void writeString(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        writeBytes(bytes, 0, bytes.length, 1);
    }

    /** Writes count whole frames (or other bytes) to the server. */
    public void writeBytes(byte[] src, int offset, int length, int count) {
        try {
            out.write(src, offset, length);
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Waits for the next frame from the server and acts on it (to get a window update). */
    public void notifyReady() {
        try {
            readFrame();
            if (resetMessage != null) {
                throw new IOException(resetMessage);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What the HTTP/2 stream reports: status, data, end of stream, reset, send window used. */
    public void setAttribute(int name, Object value) {
        switch (name) {
        case ATTR_STATUS:
            status = ((Integer) value).intValue();
            statusText = "";
            break;
        case ATTR_DATA:
            byte[] data = (byte[]) value;
            callback.onTransfer(1, data, 0, data.length);
            break;
        case ATTR_END:
            streamEnded = true;
            break;
        case ATTR_RESET:
            resetMessage = (String) value;
            break;
        case ATTR_WINDOW_USED:
            connectionSendWindow -= ((Integer) value).intValue();
            streamSendWindow -= ((Integer) value).intValue();
            break;
        default:
            break;
        }
    }

    /** A response header (or trailer) of the HTTP/2 stream. */
    public void addHeader(String name, String value) {
        responseHeaders.add(new String[] { name, value });
        callback.onHeader(name, value);
    }

    /** A log line of the HTTP/2 connection (text, log type). */
    public void setHeader(String text, String logType) {
        callback.onLog(text, 3, logType);
    }

    /**
     * Accepts the server certificate given by SSLServerCert: "*" (any), the certificate itself (PEM,
     * base64 DER, or the path of a file holding it), its MD5, SHA-1 or SHA-256 thumbprint in hex,
     * or its subject (in a chain the machine trusts). Any certificate of the chain may match.
     */
    static class ServerCertTrustManager implements javax.net.ssl.X509TrustManager {
        private final String accepted;

        ServerCertTrustManager(String accepted) {
            this.accepted = accepted.trim();
        }

        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType)
                throws java.security.cert.CertificateException {
            throw new java.security.cert.CertificateException("Client certificates are not checked here.");
        }

        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType)
                throws java.security.cert.CertificateException {
            if (accepted.equals("*")) {
                return;
            }
            byte[] expected = expectedCertificate();
            String thumbprint = accepted.replace(":", "").replace(" ", "").toLowerCase();
            for (java.security.cert.X509Certificate cert : chain) {
                byte[] encoded = cert.getEncoded();
                if (expected != null && java.util.Arrays.equals(expected, encoded)) {
                    checkSignedUpTo(chain, cert);
                    return;
                }
                if (thumbprint.matches("[0-9a-f]{32}|[0-9a-f]{40}|[0-9a-f]{64}")) {
                    String algorithm = thumbprint.length() == 32 ? "MD5" : thumbprint.length() == 40 ? "SHA-1" : "SHA-256";
                    try {
                        StringBuilder hex = new StringBuilder();
                        for (byte b : java.security.MessageDigest.getInstance(algorithm).digest(encoded)) {
                            hex.append(String.format("%02x", b & 0xff));
                        }
                        if (hex.toString().equals(thumbprint)) {
                            checkSignedUpTo(chain, cert);
                            return;
                        }
                    } catch (java.security.NoSuchAlgorithmException e) {
                        throw new java.security.cert.CertificateException(e);
                    }
                }
                if ((normalize(cert.getSubjectX500Principal().getName()).equalsIgnoreCase(normalize(accepted))
                        || normalize(cert.getSubjectX500Principal().toString()).equalsIgnoreCase(normalize(accepted)))
                        && trustedByTheMachine(chain, authType)) {
                    checkSignedUpTo(chain, cert);
                    return;
                }
            }
            throw new java.security.cert.CertificateException("The server certificate ("
                    + chain[0].getSubjectX500Principal() + ") is not the one given by SSLServerCert.");
        }

        /** Checks that each certificate of the chain before the matched one is signed by the next. */
        private static void checkSignedUpTo(java.security.cert.X509Certificate[] chain,
                java.security.cert.X509Certificate matched) throws java.security.cert.CertificateException {
            for (int i = 0; chain[i] != matched; i++) {
                try {
                    chain[i].verify(chain[i + 1].getPublicKey());
                } catch (java.security.GeneralSecurityException e) {
                    throw new java.security.cert.CertificateException("The server certificate chain is not linked.", e);
                }
            }
        }

        /** Whether the machine's trust store accepts the chain: a subject names a certificate but proves nothing. */
        private static boolean trustedByTheMachine(java.security.cert.X509Certificate[] chain, String authType) {
            try {
                javax.net.ssl.TrustManagerFactory factory = javax.net.ssl.TrustManagerFactory.getInstance(
                        javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
                factory.init((java.security.KeyStore) null);
                for (javax.net.ssl.TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof javax.net.ssl.X509TrustManager) {
                        ((javax.net.ssl.X509TrustManager) manager).checkServerTrusted(chain, authType);
                        return true;
                    }
                }
            } catch (java.security.GeneralSecurityException e) {
                return false;
            }
            return false;
        }

        private static String normalize(String dn) {
            return dn.replaceAll("\\s*,\\s*", ",").trim();
        }

        /** The certificate given as PEM, as base64 DER or in a file; null when it is given otherwise. */
        private byte[] expectedCertificate() {
            String text = accepted;
            java.io.File file = new java.io.File(accepted);
            if (accepted.length() < 1024 && file.isFile()) {
                try {
                    byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
                    text = new String(data, StandardCharsets.ISO_8859_1);
                    if (!text.contains("-----BEGIN")) {
                        return data;
                    }
                } catch (IOException e) {
                    return null;
                }
            }
            int begin = text.indexOf("-----BEGIN");
            if (begin >= 0) {
                int start = text.indexOf('\n', begin);
                int end = text.indexOf("-----END", begin);
                if (start < 0 || end < start) {
                    return null;
                }
                text = text.substring(start, end);
            }
            try {
                return Base64.getMimeDecoder().decode(text.trim());
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return new java.security.cert.X509Certificate[0];
        }
    }
}
