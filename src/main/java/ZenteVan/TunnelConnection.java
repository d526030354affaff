/*
 * Wraps a FileSystemConnection, passing download, upload, exists, flush and close straight
 * through, while list expands the listing into one flat list that can include subdirectory
 * contents. IncludeSubdirectories and DirectoryRetrievalDepth are read from the session on each
 * list call into fields that collectRecursive then uses along with results.
 */
package ZenteVan;

import java.io.InputStream;
import java.util.ArrayList;

class TunnelConnection implements WrappedConnection {
  private final FileSystemConnection connection;
  private final ConnectionSession info;
  private FileList results;
  private boolean includeSubdirectories;
  private int maxDepth;

  public TunnelConnection(FileSystemConnection connection, ConnectionSession info) throws SqlException {
    this.connection = connection;
    this.info = info;
  }

  @Override
  public void download(RemoteFileTask task) throws SqlException {
    connection.download(task);
  }

  @Override
  public FileList list(RemoteFileTask task) throws SqlException {
    results = new FileList();

    includeSubdirectories = StringUtil.parseBoolean(info.getProperty("IncludeSubdirectories"), false);
    // -1, the default, means no depth limit; with 1, top-level directories are opened but
    // directories found inside them are only listed, since their depth 1 is not below the limit.
    maxDepth = StringUtil.parseInt(info.getProperty("DirectoryRetrievalDepth"), -1);

    collectRecursive(connection.list(task), 0);
    return results;
  }

  @Override
  public void close() {
    connection.close();
  }

  @Override
  public boolean exists(RemoteFileTask task) throws SqlException {
    return connection.exists(task);
  }

  @Override
  public void upload(RemoteFileTask task, InputStream stream) throws SqlException {
    connection.upload(task, stream);
  }

  @Override
  public void flush() {
    connection.flush();
  }

  private void collectRecursive(final ArrayList<RemoteFileTask> list, int depth) throws SqlException {
    for (final RemoteFileTask i: list) {
      this.results.add(i);
      // Each directory is added before its contents, so entries come out in pre-order; without
      // IncludeSubdirectories only the first listing is returned.
      if (!i.isFile()) {
        if (!this.includeSubdirectories) continue;
        if (this.maxDepth != -1 && depth >= this.maxDepth) continue;
        collectRecursive(this.connection.list(i), depth + 1);
      }
    }
  }

  @Override
  public FileSystemConnection getDelegate() {
    return this.connection;
  }

}
