/*
 * Session that owns a ClientEngine created in the constructor. connect initializes the engine and
 * then marks it connected and initialized, and onShutdown disposes it before the base shutdown
 * runs. The reference argument is kept as metadata only when it is a SessionMetadata.
 */
package ZenteVan;

/**
 * Session that drives a ClientEngine.
 *
 */
public class SessionChannel extends BaseSession
{
  private ClientEngine engine = null;
  private SessionMetadata metadata = null;

  public SessionChannel(Object reference, Object msg)
  {
    super(msg);
    if (reference instanceof SessionMetadata)
    {
      this.metadata = (SessionMetadata) reference;
    }
    this.engine = new ClientEngine(null, msg);
    return;
  }

  @Override
  public void onShutdown(boolean cancelled)
  {
    if (this.engine != null)
    {
      this.engine.dispose();
    }
    super.onShutdown(cancelled);
    return;
  }

  public void connect()
    throws As3Exception
  {
    initialize();
  }

  private void initialize()
    throws As3Exception
  {
    this.engine.init();
    this.engine.setConnected(true);
    this.engine.setInitialized(true);
  }
}
