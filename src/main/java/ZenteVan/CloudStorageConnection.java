/*
 * Gives file-style access to objects in a blob container: it downloads, lists, probes, uploads and
 * closes through one shared LoadJobClient. Each path is split into a container name and an object
 * path or prefix before any call is made. Downloads go out as byte ranges, and the position
 * reached is kept in the offset and totalSize fields between calls. refreshScope clears that
 * position whenever the session's output target changes, and close() always clears it. The
 * TransferListener receives the downloaded bytes and is flushed or closed together with the
 * client.
 */
package ZenteVan;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * The client is created once per connection, so download, list and exists all reuse its container,
 * range and prefix settings.
 */
public class CloudStorageConnection implements FileSystemConnection {
  private final LoadJobClient client;
  private final ConnectionSession info;
  
  private final TransferListener options;
  /**
   * The last byte index of the object being downloaded; zero means it is not known yet, and its
   * properties are read on the next download.
   */
  private long totalSize = 0L;  public CloudStorageConnection(ConnectionSession info, TransferListener options) throws SqlException { this.info = info;this.options = options;
    
    client = new LoadJobClient(info);
    // The output target starts out chosen the same way refreshScope chooses it, so the first
    // download with an unchanged session does not reset anything.
    scope = info.getAltRowStream();
    if (scope == null) scope = info.getSink();
  }
  
  @Override
  public void download(RemoteFileTask task) throws SqlException { refreshScope(false);
    String path = task.getPath();
    String container = PathUtil.getContainer(path);
    if (StringUtil.isNullOrEmpty(container)) throw ExceptionBuilder.error("Could not find Blob container!", new Object[0]);
    // The object path is what follows the container name in the task path, normalized.
    String objectPath = PathUtil.normalizePath(path.substring(container.length()));
    if (StringUtil.isNullOrEmpty(objectPath)) throw ExceptionBuilder.error("Could not find Blob path!", new Object[0]);
    options.setAutoCommit(false);
    client.setContainer(container);
    client.setListener((Object) options);
    // Object properties are read only once per scope; later calls with the same scope reuse the
    // saved size.
    if (totalSize == 0L) {
      try {
        client.readProperties(objectPath);
      } catch (Exception ex) {
        LogScope.logException(ex);
        client.handleError(objectPath, ex);
      }
      // Subtracting one turns the size into an inclusive last-byte index, which matches the
      // inclusive "start-end" ranges below.
      totalSize = (client.getTotalSize(0) - 1L);
    }
    try {
      // transfer the object in ranges of at most 1048576000 bytes
      while (offset <= totalSize) {
        long start = offset;
        // For a 2,500,000,000-byte object (totalSize 2,499,999,999) this gives the ranges
        // 0-1048575999, 1048576000-2097151999 and 2097152000-2499999999, and then the loop ends.
        long end = Math.min(offset + 1048576000L - 1L, totalSize);
        client.setRange(start + "-" + end);
        try {
          client.download(objectPath);
        } catch (Exception ex) {
          LogScope.logException(ex);
          client.handleError(objectPath, ex);
        }
        // The offset is a field, so a later call in the same scope carries on from here; if it is
        // already past totalSize, no range is requested.
        offset = (end + 1L);
      }
    } catch (Exception ex) {
      // On failure the offset is moved forward by what the listener reports as written before the
      // error is rethrown wrapped.
      offset += options.getBytesWritten();
      throw ExceptionFactory.wrap(ex);
    }
    options.flush();
  }
  
  @Override
  public FileList list(RemoteFileTask task) throws SqlException { String path = task.getPath();
    // A trailing slash makes a non-empty path read as a folder, so the prefix selects its
    // children.
    if ((path.length() > 0) && (!path.endsWith("/"))) {
      path = path + "/";
    }
    String container = PathUtil.getContainer(path);
    if (StringUtil.isNullOrEmpty(container)) throw ExceptionBuilder.error("Could not find Blob container!", new Object[0]);
    String prefix = PathUtil.normalizePath(path.substring(container.length()));
    client.setContainer(container);
    client.setPrefix(prefix);
    client.setDelimiter("/");
    // Prefix storage is switched on so that the Prefix[i] config entries below can be read; the
    // finally block switches it off again even if listing throws.
    client.config("StorePrefixList=true");
    FileList listing = new FileList();
    try {
      do {
        try {
          client.listPage();
        } catch (Exception ex) {
          LogScope.logException(ex);
          client.handleError(prefix, ex);
        }
        int itemCount = client.getItemCount();
        int prefixCount = client.getPrefixCount();
        // If the page holds only the prefix itself, with or without its slash, the path names an
        // object and not a folder, so an empty listing is returned.
        boolean isSelf = (itemCount == 1) && (prefixCount == 0) && (prefix != null) && ((client.getObjectName(0).equals(prefix)) || (client.getObjectName(0) + "/").equals(prefix));
        if (isSelf) return listing;
        for (int index = 0; index < itemCount; index++) {
          String name = prefix != null ? client.getObjectName(index).substring(prefix.length()) : client.getObjectName(index);
          // Names are made relative to the prefix, and an empty name is skipped because it is the
          // folder marker object.
          if (!StringUtil.isNullOrEmpty(name))
          {
            // A timestamp that is missing is recorded as -1 in place of epoch milliseconds.
            long created = !StringUtil.isNullOrEmpty(client.getCreatedTime(index)) ? DateTimeValue.parse(client.getCreatedTime(index)).getMillis() : -1L;
            long modified = !StringUtil.isNullOrEmpty(client.getUpdatedTime(index)) ? DateTimeValue.parse(client.getUpdatedTime(index)).getMillis() : -1L;
            listing.add(new RemoteFileTask(info.getDriver(), container + "/" + client.getObjectName(index), name, true, created, modified)); } }
        for (int index = 0; index < prefixCount; index++) {
          String fullPrefix = client.config("Prefix[" + index + "]");
          String relative = prefix != null ? fullPrefix.substring(prefix.length()) : fullPrefix;
          // Sub-prefixes lose their trailing slash and are added with false, unlike objects, which
          // are added with true.
          String key = StringUtil.endsWith(relative, "/", false) ? relative.substring(0, relative.length() - 1) : relative;
          if (key != null) {
            listing.add(new RemoteFileTask(info.getDriver(), container + "/" + fullPrefix, key, false));
          }
        }
      } while (!StringUtil.isNullOrEmpty(client.getNextMarker()));
    } finally {
      client.config("StorePrefixList=false");
    }
    return listing;
  }
  
  @Override
  public void flush()
  {
    if (options != null) {
      options.close();
    }
    try {
      // A RuntimeWrapper thrown by reset is logged and not rethrown, so flush does not fail on it.
      client.reset();
    } catch (RuntimeWrapper ex) {
      LogScope.logException(ex);
    }
  }
  
  @Override
  public boolean exists(RemoteFileTask task)
  {
    String path = task.getPath();
    String container = PathUtil.getContainer(path);
    String prefix = PathUtil.normalizePath(path.substring(container.length()));
    try {
      client.setContainer(container);
      try {
        // Existence is tested by creating an empty entry at the path and then deleting it; only if
        // neither step throws does the method return true.
        client.createEntry(prefix, 0, "", 15);
        client.deleteEntry(prefix, 0);
      } catch (Exception ex) {
        LogScope.logException(ex);
        client.handleError(prefix, ex);
      }
      return true;
    } catch (Exception ex) {
      // Any failure is logged to the session logger and reported as false rather than thrown.
      ConnectionStrings.logError(info.getLogger(), ex);
    }
    return false;
  }
  
  @Override
  public void upload(RemoteFileTask task, InputStream stream) throws SqlException {
    String path = task.getPath();
    String container = PathUtil.getContainer(path);
    String objectPath = PathUtil.normalizePath(path.substring(container.length()));
    // The ChunkSize session property wins over the connection setting of the same name, and 64 is
    // used when neither supplies one.
    int chunkSize = StringUtil.parseIntOrDefault(info.getProperty("ChunkSize"), StringUtil.parseIntOrDefault(info.getConnectionSetting("ChunkSize"), 64));
    // A chunk size of -1 selects a single resumable upload on a separate client, which the finally
    // block closes; any other value goes to ChunkedUploader.
    if (chunkSize == -1) {
      LoadJobClient uploader = new LoadJobClient(info);
      try {
        uploader.setContainer(container);
        uploader.setResumable(true);
        uploader.setSource(new BufferedInputStream(stream));
        uploader.addEntry(objectPath, 0, 0L);
      } catch (Exception ex) {
        LogScope.logException(ex);
        uploader.handleError(objectPath, ex);
      } finally {
        try {
          uploader.close();
        } catch (RuntimeWrapper ex) {
          LogScope.logException(ex);
        }
      }
    } else {
      new ChunkedUploader(info).upload(container, objectPath, stream);
    }
  }
  
  @Override
  public void close() {
    // A forced refresh clears offset and totalSize, so a download after close starts again from
    // byte zero.
    refreshScope(true);
    if (options != null) {
      options.flush();
    }
    try {
      client.close();
    } catch (RuntimeWrapper ex) {
      LogScope.logException(ex);
    }
  }
  
  private long offset = 0L;
  private Object scope;
  private void refreshScope(boolean force) {
    Object current = info.getAltRowStream();
    if (current == null) {
      current = info.getSink();
    }
    if ((force) || (scope != current)) {
      offset = 0L;
      totalSize = 0L;
      scope = current;
    }
  }
}
