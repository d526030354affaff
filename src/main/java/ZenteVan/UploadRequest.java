package ZenteVan;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * An HTTP request to be run by RequestExecution: the URL, the request headers, the body and the
 * transport settings of the connection it is made for (proxy, firewall, TLS, timeout), which are
 * read from the connection properties of the same names (ProxyServer, FirewallType, SSLServerCert,
 * Timeout, ...) or set with addOption("Name=Value").
 */
public class UploadRequest {
    /** The connection properties that shape the transport. */
    static final String[] TRANSPORT_SETTINGS = { "ProxyAutoDetect", "ProxyServer", "ProxyPort", "ProxyAuthScheme",
            "ProxyUser", "ProxyPassword", "ProxySSLType", "ProxyExceptions", "FirewallType", "FirewallServer",
            "FirewallPort", "FirewallUser", "FirewallPassword", "SSLServerCert", "Timeout" };

    private final Object values;
    private final TreeMap<String, String> options = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<String[]> errorHeaders = new ArrayList<String[]>();
    private String url;
    private String contentType;
    private String accept;
    private String userAgent;
    private String authorization;
    private String httpVersion = "1.1";
    private byte[] body;
    private InputStream bodyStream;
    private String loggingBatchId;
    private Logger2 logger;

    public UploadRequest() {
        this(null, null);
    }

    /**
     * @param values   the values of the command the request is made for (kept for the caller)
     * @param settings the connection properties the transport settings are read from (may be null)
     */
    public UploadRequest(Object values, ConnectionSettings2 settings) {
        this.values = values;
        if (settings != null) {
            logger = settings.getLogger();
            for (String name : TRANSPORT_SETTINGS) {
                String value = settings.get(name);
                if (value != null && value.length() > 0) {
                    options.put(name, value);
                }
            }
        }
    }

    /** @return the log of the connection the request was made for, or null */
    public Logger2 getLogger() {
        return logger;
    }

    /** @return the values of the command the request was made for */
    public Object getValues() {
        return values;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setAccept(String accept) {
        this.accept = accept;
    }

    public String getAccept() {
        return accept;
    }

    /** "1.1" (the default) or "2.0" for HTTP/2. */
    public void setHttpVersion(String httpVersion) {
        this.httpVersion = httpVersion;
    }

    public String getHttpVersion() {
        return httpVersion;
    }

    public boolean isHttp2() {
        return httpVersion != null && httpVersion.startsWith("2");
    }

    /** Adds a request header (a name may be added more than once). */
    public void addHeader(String name, String value) {
        headers.add(new String[] { name, value });
    }

    /** Sets a request header, replacing the ones of the same name. */
    public void setHeader(String name, String value) {
        for (int i = headers.size() - 1; i >= 0; i--) {
            if (headers.get(i)[0].equalsIgnoreCase(name)) {
                headers.remove(i);
            }
        }
        if (value != null) {
            addHeader(name, value);
        }
    }

    /** @return the request headers, as name/value pairs */
    public List<String[]> getHeaders() {
        return headers;
    }

    /** @return the response headers whose values are kept in the error of a failed request */
    public List<String[]> getErrorHeaders() {
        return errorHeaders;
    }

    public void setBody(String text) {
        setBody(text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    public void setBody(byte[] data) {
        this.body = data;
        this.bodyStream = null;
    }

    /** Sets a body streamed from the input (sent chunked on HTTP/1.1). */
    public void setBody(InputStream input) {
        this.bodyStream = input;
        this.body = null;
    }

    public byte[] getBody() {
        return body;
    }

    public InputStream getBodyStream() {
        return bodyStream;
    }

    public boolean hasBody() {
        return body != null || bodyStream != null;
    }

    /** The body to send: the stream set, else the bytes set (null when there is no body). */
    InputStream openBody() {
        return bodyStream != null ? bodyStream : body != null ? new ByteArrayInputStream(body) : null;
    }

    /** The timeout in seconds (0: none). */
    public void setTimeout(int seconds) {
        options.put("Timeout", String.valueOf(seconds));
    }

    public int getTimeout() {
        return getIntOption("Timeout", 0);
    }

    /** The id of the streaming insert batch the request sends, named in describe(). */
    public void setLoggingBatchId(String loggingBatchId) {
        this.loggingBatchId = loggingBatchId;
    }

    public String getLoggingBatchId() {
        return loggingBatchId;
    }

    /** Sets a transport option given as "Name=Value". */
    public void addOption(String option) {
        int eq = option == null ? -1 : option.indexOf('=');
        if (eq <= 0) {
            return;
        }
        setOption(option.substring(0, eq).trim(), option.substring(eq + 1).trim());
    }

    public void setOption(String name, String value) {
        if (value == null) {
            options.remove(name);
        } else {
            options.put(name, value);
        }
    }

    /** @return the option (or transport setting) of the name, or null */
    public String getOption(String name) {
        return options.get(name);
    }

    int getIntOption(String name, int defaultValue) {
        String value = options.get(name);
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        try {
            value = value.trim();
            return value.startsWith("0x") || value.startsWith("0X") ? (int) Long.parseLong(value.substring(2), 16)
                    : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    boolean getBooleanOption(String name, boolean defaultValue) {
        String value = options.get(name);
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()) || "yes".equalsIgnoreCase(value.trim());
    }

    /** The transport settings that decide how the server is reached: a kept connection serves the same only. */
    String getRoute() {
        StringBuilder sb = new StringBuilder();
        for (String name : TRANSPORT_SETTINGS) {
            if (!name.equals("Timeout") && options.get(name) != null) {
                sb.append(name).append('=').append(options.get(name)).append(';');
            }
        }
        for (String name : new String[] { "SSLClientCert", "SSLClientCertType", "SSLClientCertSubject" }) {
            if (options.get(name) != null) {
                sb.append(name).append('=').append(options.get(name)).append(';');
            }
        }
        return sb.toString();
    }

    /** @return a one-line description of the request: method, URL and the batch id when set */
    public String describe(String method) {
        StringBuilder sb = new StringBuilder();
        sb.append(method).append(' ').append(url);
        if (loggingBatchId != null && loggingBatchId.length() > 0) {
            sb.append(" [batch ").append(loggingBatchId).append(']');
        }
        return sb.toString();
    }

    /** Whether the request goes by POST even without a body (HttpTransport.readResponse). */
    private boolean forcePost;

    public void setForcePost(boolean forcePost) {
        this.forcePost = forcePost;
    }

    public boolean isForcePost() {
        return forcePost;
    }

    /** The HTTP authentication of the request: None sends no Authorization header, else the one set (e.g. Basic). */
    public void setAuthScheme(String scheme) {
        if ("None".equalsIgnoreCase(scheme)) {
            authorization = null;
        }
    }

    /** The TLS client certificate (transport setting SSLClientCert): a file or the encoded store, by SSLClientCertType. */
    public void setSslClientCert(String cert) {
        setOption("SSLClientCert", cert);
    }

    public void setSslClientCertPassword(String password) {
        setOption("SSLClientCertPassword", password);
    }

    /** The subject of the certificate to use from the store; "*" the first one. */
    public void setSslClientCertSubject(String subject) {
        setOption("SSLClientCertSubject", subject);
    }

    /** The kind of store: PFXFILE, PFXBLOB, JKSFILE, JKSBLOB, PEMKEY_FILE, PEMKEY_BLOB... */
    public void setSslClientCertType(String type) {
        setOption("SSLClientCertType", type);
    }


    /**
     * The key managers of the TLS client certificate set (SSLClientCert, a file or with a *BLOB type
     * the base64 store; SSLClientCertType PFXFILE (the default), PFXBLOB, JKSFILE or JKSBLOB;
     * SSLClientCertPassword; SSLClientCertSubject: empty or "*" for the first key, else its alias or
     * a part of its certificate's subject), or null when none is set (HttpConnection's TLS).
     */
    public javax.net.ssl.KeyManager[] getClientKeyManagers() throws java.security.GeneralSecurityException, java.io.IOException {
        String cert = options.get("SSLClientCert");
        if (cert == null || cert.trim().length() == 0) {
            return null;
        }
        String type = options.get("SSLClientCertType") == null ? "PFXFILE" : options.get("SSLClientCertType").trim().toUpperCase();
        if (!type.startsWith("PFX") && !type.startsWith("JKS")) {
            throw new java.security.KeyStoreException("SSLClientCertType " + type + " is not supported: use PFXFILE, PFXBLOB, JKSFILE or JKSBLOB.");
        }
        char[] password = options.get("SSLClientCertPassword") == null ? new char[0] : options.get("SSLClientCertPassword").toCharArray();
        java.security.KeyStore store = java.security.KeyStore.getInstance(type.startsWith("JKS") ? "JKS" : "PKCS12");
        byte[] data = type.endsWith("BLOB") ? java.util.Base64.getMimeDecoder().decode(cert.trim())
                : java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(cert.trim()));
        store.load(new ByteArrayInputStream(data), password);
        String subject = options.get("SSLClientCertSubject") == null ? "" : options.get("SSLClientCertSubject").trim();
        String alias = null;
        for (java.util.Enumeration<String> e = store.aliases(); alias == null && e.hasMoreElements();) {
            String name = e.nextElement();
            java.security.cert.Certificate c = store.getCertificate(name);
            String dn = c instanceof java.security.cert.X509Certificate
                    ? ((java.security.cert.X509Certificate) c).getSubjectX500Principal().getName().toLowerCase() : "";
            if (store.isKeyEntry(name) && (subject.length() == 0 || subject.equals("*") || name.equalsIgnoreCase(subject)
                    || dn.contains(subject.toLowerCase()))) {
                alias = name;
            }
        }
        if (alias == null) {
            throw new java.security.KeyStoreException("SSLClientCert has no key for the subject '" + subject + "'.");
        }
        java.security.KeyStore chosen = java.security.KeyStore.getInstance("PKCS12");
        chosen.load(null, null);
        chosen.setKeyEntry(alias, store.getKey(alias, password), password, store.getCertificateChain(alias));
        javax.net.ssl.KeyManagerFactory factory = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
        factory.init(chosen, password);
        return factory.getKeyManagers();
    }


    /** The paths of the code and the message in an XML error body (GcsUploader: /Error/Code, /Error/Message). */
    private String errorCodePath;
    private String errorMessagePath;

    public void setErrorCodePath(String path) {
        this.errorCodePath = path;
    }

    public void setErrorMessagePath(String path) {
        this.errorMessagePath = path;
    }

    /**
     * The status text of a failed request, followed by the code and the message its XML error body
     * has at the error paths set ("Not Found. [NoSuchKey] The specified key does not exist").
     */
    String describeError(String statusText, String body) {
        if ((errorCodePath == null && errorMessagePath == null) || body == null || !body.trim().startsWith("<")) {
            return statusText;
        }
        String code = null;
        String message = null;
        try {
            XmlPathReader xml = new XmlPathReader();
            xml.load(body.trim());
            if (errorCodePath != null && xml.hasNode(errorCodePath)) {
                xml.select(errorCodePath);
                code = xml.getText().trim();
            }
            if (errorMessagePath != null && xml.hasNode(errorMessagePath)) {
                xml.select(errorMessagePath);
                message = xml.getText().trim();
            }
        } catch (SqlException e) {
            return statusText;
        }
        StringBuilder sb = new StringBuilder(statusText == null ? "" : statusText);
        if (code != null && code.length() > 0) {
            sb.append(sb.length() > 0 ? ". " : "").append('[').append(code).append(']');
        }
        if (message != null && message.length() > 0) {
            sb.append(sb.length() > 0 ? " " : "").append(message);
        }
        return sb.toString();
    }
}
