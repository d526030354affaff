package ZenteVan;

import java.io.InputStream;
import java.util.ArrayList;

class TunnelConnection implements WrappedConnection {
  private final Connection2 connection;
  private final ConnectionInfo info;
  private FileList results;
  private boolean includeSubdirectories;
  private int maxDepth;

  public TunnelConnection(Connection2 connection, ConnectionInfo info) throws SqlException {
    this.connection = connection;
    this.info = info;
  }

  @Override
  public void delete(RemoteFileTask task) throws SqlException {
    connection.delete(task);
  }

  @Override
  public FileList list(RemoteFileTask task) throws SqlException {
    results = ConnectionStrings.createFileList();

    includeSubdirectories = StringUtil.parseBoolean(info.getProperty("IncludeSubdirectories"), false);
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
    return connection.createFolder(task);
  }

  @Override
  public void write(RemoteFileTask task, InputStream stream) throws SqlException {
    connection.write(task, stream);
  }

  @Override
  public void disconnect() {
    connection.disconnect();
  }

  private void collectRecursive(final ArrayList<RemoteFileTask> list, int depth) throws SqlException {
    for (final RemoteFileTask i: list) {
      this.results.add(i);
      if (!i.isFile()) {
        if (!this.includeSubdirectories) continue;
        if (this.maxDepth != -1 && depth >= this.maxDepth) continue;
        collectRecursive(this.connection.list(i), depth + 1);
      }
    }
  }

  @Override
  public Connection2 getDelegate() {
    return this.connection;
  }

}
