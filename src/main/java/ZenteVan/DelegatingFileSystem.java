package ZenteVan;

import java.io.InputStream;
import java.util.Iterator;

class DelegatingFileSystem implements FileSystem {

    private final Connection2 delegate;
    private final ConnectionSession config;

    public DelegatingFileSystem(Connection2 delegate, ConnectionSession config) {
        this.delegate = delegate;
        this.config = config;
    }

    @Override
    public void fetchFileStatus(RemoteFileTask file) throws SqlException {
        delegate.fetchFileStatus(file);
    }

    @Override
    public FileList listPaths(RemoteFileTask file) throws SqlException {
        FileList result = ConnectionStrings.createList();
        boolean includeSubdirectories = StringUtil.parseBoolean(config.getOption("IncludeSubdirectories"), false);
        int depth = StringUtil.parseIntOrDefault(config.getOption("DirectoryRetrievalDepth"), -1);
        if (!includeSubdirectories) {
            depth = 0;
        }

        String basePath = file.getPath();
        for (Iterator iterator = delegate.listPaths(file).iterator(); iterator.hasNext();) {
            RemoteFileTask child = (RemoteFileTask) iterator.next();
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
    public boolean deleteDirectory(RemoteFileTask file) throws SqlException {
        return delegate.deleteDirectory(file);
    }

    @Override
    public void writeFile(RemoteFileTask file, InputStream input) throws SqlException {
        delegate.writeFile(file, input);
    }

    @Override
    public void flush() {
        delegate.flush();
    }

    @Override
    public Connection2 getDelegate() {
        return delegate;
    }
}
