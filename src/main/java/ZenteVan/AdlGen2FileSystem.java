/*
 * Carries out file operations as HTTP calls through a shared AdlsClient, building each URL from
 * the session's ADLGen2Domain and ADLGen2FileSystem properties plus a task path resolved against
 * rootPath. Reads go straight to the client, listings through a PathLister, and uploads through a
 * ContentWriter; exists sends recursive DELETE requests and follows continuation headers. Failures
 * arrive as ErrorChainException and pass through translateException, which turns recognised 404
 * messages into not-found errors. The client and the optional token source are shared by every
 * call and released together by close.
 */
package ZenteVan;

import java.io.InputStream;
import java.util.Hashtable;

public class AdlGen2FileSystem implements FileSystemConnection {
    /**
     * Source of the domain, filesystem and timeout properties, which are read again on every call
     * rather than cached.
     */
    private final ConnectionSession config;
    /**
     * Optional; close and flush skip it when it is null.
     */
    private final TransferListener tokenSource;
    private final AdlsClient client;
    /**
     * Prefix that every task path is resolved against; empty unless the session uses the adlsGen2
     * driver.
     */
    private final String rootPath;

    public AdlGen2FileSystem(ConnectionSession config, TransferListener tokenSource) throws SqlException {
        this.config = config;
        if (this.config != null) {
            // Hands the JSON paths of the error message and error code to the session properties
            // before any request is made.
            StringUtil.parseErrorFields(this.config.getProperties(), new String[]{"/json/error/message"}, new String[]{"/json/error/code"});
        }

        this.tokenSource = tokenSource;
        this.client = new AdlsClient();
        this.rootPath = getFileSystemName(config);
    }

    @Override
    public void download(RemoteFileTask file) throws SqlException {
        String path = PathUtils.resolvePath(rootPath, file.getPath());
        String fileSystem = config.getProperty("ADLGen2FileSystem");
        String resolved = UrlUtils.joinPath(fileSystem, path, false);
        // Plain concatenation: the full URL is the domain followed directly by the joined
        // filesystem-and-path string.
        String url = config.getProperty("ADLGen2Domain") + resolved;

        try {
            client.execute(config, tokenSource, url, "GET", null);
        } catch (ErrorChainException ex) {
            throw translateException(path, fileSystem, ex);
        }
    }

    @Override
    public FileList list(RemoteFileTask file) throws SqlException {
        String path = PathUtils.resolvePath(rootPath, file.getPath());
        // A fresh lister is built on each call around the shared client, the session and the root
        // path.
        PathLister lister = new PathLister(client, config, rootPath);
        try {
            return lister.list(path);
        } catch (ErrorChainException ex) {
            throw translateException(path, config.getProperty("ADLGen2FileSystem"), ex);
        }
    }

    @Override
    public void close() {
        if (tokenSource != null) {
            tokenSource.close();
        }
        client.close();
    }

    @Override
    public boolean exists(RemoteFileTask file) {
        try {
            String path = PathUtils.resolvePath(rootPath, file.getPath());
            // A trailing slash is dropped, so dir/ and dir address the same URL.
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }

            String continuation;
            // Repeats while a continuation value is found; continuation is reset at the start of
            // each pass and the URL is rebuilt, so at most one continuation parameter is appended.
            do {
                continuation = null;
                String fileSystem = config.getProperty("ADLGen2FileSystem");
                String resolved = UrlUtils.joinPath(fileSystem, path, false);
                // recursive=true applies the request to everything under the path; Timeout, when
                // set, is passed through unchanged.
                String url = config.getProperty("ADLGen2Domain") + resolved + "?recursive=true";
                if (!StringUtil.isEmpty(config.getProperty("Timeout"))) {
                    url = url + "&timeout=" + config.getProperty("Timeout");
                }

                // These headers are read before this pass's request is sent, so they come from the
                // client's previous response.
                Hashtable headers = client.getResponseHeaders();
                if (headers != null && headers.containsKey("x-ms-continuation")) {
                    continuation = (String) headers.get("x-ms-continuation");
                    url = url + "&continuation=" + continuation;
                }

                try {
                    client.execute(config, url, "DELETE", null);
                } catch (ErrorChainException ex) {
                    throw translateException(path, fileSystem, ex);
                }
            } while (continuation != null);

            return true;
        } catch (Exception ex) {
            ConnectionStrings.logError(config.getLogger(), ex);
            return false;
        }
    }

    @Override
    public void upload(RemoteFileTask file, InputStream stream) throws SqlException {
        String path = PathUtils.resolvePath(rootPath, file.getPath());
        try {
            // Each upload builds its own writer from the session and hands it the whole stream.
            new ContentWriter(config).write(path, stream);
        } catch (ErrorChainException ex) {
            throw translateException(path, config.getProperty("ADLGen2FileSystem"), ex);
        }
    }

    @Override
    public void flush() {
        if (tokenSource != null) {
            tokenSource.flush();
        }
        client.flush();
    }

    private String getFileSystemName(ConnectionSession config) {
        // Without a session, or under any other driver, the root is empty.
        if (config == null || config.getDriver() != Providers.adlsGen2) {
            return "";
        }

        String[] parts = StringUtil.split(PathUtils.extractPath(config.getUrl(), null, 2), true, "/", true);
        // The last segment of the extracted URL path becomes the root; e.g. segments [data, raw]
        // give raw, and no segments give an empty root.
        return parts.length == 0 ? "" : parts[parts.length - 1];
    }

    private ErrorChainException translateException(String path, String fileSystem, ErrorChainException ex) {
        // Only 404 responses are reinterpreted; every other status returns the original exception.
        if ("404".equals(ExceptionFactory.statusCodeOf(ex))) {
            String message = ex.getMessage();
            if (StringUtil.containsWord(message, "PathNotFound", false)
                || StringUtil.containsText(message, "The specified path does not exist", false)) {
                return ExceptionBuilder.notFound(path, ex);
            }

            if (StringUtil.containsWord(message, "FilesystemNotFound", false)
                || StringUtil.containsText(message, "The specified filesystem does not exist", false)) {
                return ExceptionBuilder.notFound("filesystem", fileSystem, ex);
            }

            if (config.getDriver() == Providers.adlsGen2
                && StringUtil.containsWord(message, "ArtifactNotFound", false)) {
                int index = path.indexOf("/");
                return ExceptionBuilder.notFound("artifact", index > 0 ? path.substring(0, index) : path, ex);
            }
        }

        return ex;
    }
}
