package ZenteVan;

import java.io.InputStream;

/**
 * Connection handler that forwards all operations to an underlying delegate.
 */
public class ForwardingHandler implements FileHandler {
  private final Connection2 delegate;
  private final ConnectionOptions locator;
  private final ConnectionInfo options;

  public ForwardingHandler(
      Connection2 delegate, ConnectionOptions locator, ConnectionInfo options) {
    this.delegate = delegate;
    this.locator = locator;
    this.options = options;
  }

  @Override
  public void remove(RemoteFileTask file) throws SqlException {
    delegate.remove(file);
  }

  @Override
  public RemoteFileInfo load(RemoteFileTask file) throws SqlException {
    return delegate.load(file);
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
  public void store(RemoteFileTask file, InputStream stream) throws SqlException {
    delegate.store(file, stream);
  }

  @Override
  public void close() {
    delegate.close();
  }

  @Override
  public Connection2 getDelegate() {
    return delegate;
  }

}
