/*
 * Wraps a FileSystemConnection and passes every call straight through except list. list returns
 * the delegate's entries in order and also adds a DIRECTORY entry for each ancestor folder of each
 * listed path. A set of seen paths, local to the call, keeps each folder from being added more
 * than once.
 */
package ZenteVan;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FileSystemWrapper implements WrappedConnection {
  private final FileSystemConnection delegate;

  public FileSystemWrapper(FileSystemConnection connection) {
    this.delegate = connection;
  }

  @Override
  public void download(RemoteFileTask file) throws SqlException {
    delegate.download(file);
  }

  @Override
  public FileList list(RemoteFileTask filter) throws SqlException {
    // Paths already in the result; a synthesized folder is added only when its getPath() is not
    // yet here.
    Set<String> directorySet = new HashSet<String>();
    // The case-sensitivity flag is passed to StringUtil.split along with the "/" separator.
    boolean isCaseSensitiveFS =
        !filter.getFileSystem().isCaseInsensitive();
    FileList files = new FileList();
    for (Iterator iterator = delegate.list(filter).iterator(); iterator.hasNext();) {
      RemoteFileTask f = (RemoteFileTask) iterator.next();
      files.add(f);
      directorySet.add(f.getPath());
      String[] parts = StringUtil.split(f.getPath(),
          isCaseSensitiveFS, "/");
      // A null split adds no folders, but the entry itself was already added.
      if (parts == null) {
        continue;
      }
      String folder = "";
      // The last part is the entry's own name, so only earlier parts become folders: if split
      // yields {"a","b","c.txt"}, folder grows to "a/" and then "a/b/".
      for (int i = 0; i < parts.length - 1; i++) {
        String part = parts[i];
        folder += part + "/";
        // Each folder entry gets the cumulative prefix, which ends in "/", the single part as its
        // name, -1 for both long arguments and null for the last one.
        RemoteFileTask td = new RemoteFileTask(
            f.getFileSystem(), folder, part,
            RemoteFileTask.EntryType.DIRECTORY, -1L, -1L,
            null);
        if (!directorySet.contains(td.getPath())) {
          directorySet.add(td.getPath());
          files.add(td);
        }
      }
    }
    return files;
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
  public void upload(RemoteFileTask file, InputStream content)
      throws SqlException {
    delegate.upload(file, content);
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
