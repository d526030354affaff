/*
 * Implements WrappedConnection by passing each download, list, exists, upload, flush and close
 * call straight to the FileSystemConnection given at construction. Results are returned as is, and
 * the delegate's SqlExceptions propagate unchanged.
 */
package ZenteVan;

import java.io.InputStream;

/**
 * Connection handler that forwards all operations to an underlying delegate.
 */
public class ForwardingHandler implements WrappedConnection {
  private final FileSystemConnection delegate;
  private final TransferListener locator;
  private final ConnectionSession options;

  public ForwardingHandler(
      FileSystemConnection delegate, TransferListener locator, ConnectionSession options) {
    this.delegate = delegate;
    this.locator = locator;
    this.options = options;
  }

  @Override
  public void download(RemoteFileTask file) throws SqlException {
    delegate.download(file);
  }

  @Override
  public FileList list(RemoteFileTask file) throws SqlException {
    return delegate.list(file);
  }

  @Override
  public void flush() {
    delegate.flush();
  }

  @Override
  public boolean exists(RemoteFileTask file) throws SqlException {
    return delegate.exists(file);
  }

  @Override
  public void upload(RemoteFileTask file, InputStream stream) throws SqlException {
    delegate.upload(file, stream);
  }

  @Override
  public void close() {
    delegate.close();
  }

  @Override
  public FileSystemConnection getDelegate() {
    // Returns the same instance passed to the constructor, so callers can reach operations this
    // wrapper does not expose.
    return delegate;
  }

}
