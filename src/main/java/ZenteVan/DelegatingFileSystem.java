/*
 * Wraps another file connection and passes every call straight through except list, which filters
 * the delegate's results by directory depth taken from session properties.
 */
package ZenteVan;

import java.io.InputStream;
import java.util.Iterator;

class DelegatingFileSystem implements WrappedConnection {

    private final FileSystemConnection delegate;
    private final ConnectionSession config;

    public DelegatingFileSystem(FileSystemConnection delegate, ConnectionSession config) {
        this.delegate = delegate;
        this.config = config;
    }

    @Override
    public void download(RemoteFileTask file) throws SqlException {
        delegate.download(file);
    }

    @Override
    public FileList list(RemoteFileTask file) throws SqlException {
        FileList result = new FileList();
        boolean includeSubdirectories = StringUtil.parseBoolean(config.getProperty("IncludeSubdirectories"), false);
        // Depth -1 means no limit, and IncludeSubdirectories false forces 0 whatever
        // DirectoryRetrievalDepth says. E.g. true with depth 2 keeps entries at most 2 levels
        // below the request path; true with no depth set falls back to -1 and keeps everything.
        int depth = StringUtil.parseIntOrDefault(config.getProperty("DirectoryRetrievalDepth"), -1);
        if (!includeSubdirectories) {
            depth = 0;
        }

        String basePath = file.getPath();
        for (Iterator iterator = delegate.list(file).iterator(); iterator.hasNext();) {
            RemoteFileTask child = (RemoteFileTask) iterator.next();
            // Kept children stay in the delegate's order; depth is measured against the path of
            // the task passed in.
            if (ConnectionStrings.depth(basePath, child) <= depth || depth == -1) {
                result.add(child);
            }
        }

        return result;
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public boolean exists(RemoteFileTask file) throws SqlException {
        return delegate.exists(file);
    }

    @Override
    public void upload(RemoteFileTask file, InputStream input) throws SqlException {
        delegate.upload(file, input);
    }

    @Override
    public void flush() {
        delegate.flush();
    }

    @Override
    public FileSystemConnection getDelegate() {
        return delegate;
    }
}
