/*
 * Sits between a socket-like channel and a ChannelHandler, holding incoming bytes in receiveBuffer
 * and outgoing bytes in sendBuffer. Arriving bytes are queued by enqueueIncoming and written bytes
 * by write; pump, which runs after each onProgress, drains both queues. Reading is switched on or
 * off through setReadEnabled as either buffer passes bufferLimit (16777216 bytes, 16 MiB). Each
 * buffer is locked only around copies and removals, so the handler and emit run outside those
 * locks.
 */
package ZenteVan;

class BufferedChannel extends BaseChannel
{
  private ByteOutputBuffer sendBuffer = new ByteOutputBuffer();
  private ByteOutputBuffer receiveBuffer = new ByteOutputBuffer();
  /**
   * Threshold in bytes for both buffers; reading is paused above it and resumed below it.
   */
  private int bufferLimit = 16777216;
  private int timeout = 60;
  private boolean flushing = false;
  private boolean flowEnabled = true;
  private boolean connected = false;
  private ChannelHandler handler = null;

  public BufferedChannel(Object owner, Object socket, SslOption sslOption, String protocol)
  {
    super(owner, socket, sslOption, protocol);
    this.handler = new ChannelHandler(this, owner, socket);
    this.connected = true;
  }

  public void setOption(String name, int value)
  {
    this.handler.setOption(name, value);
  }

  @Override
  public int getTimeout()
  {
    return this.timeout;
  }

  @Override
  public void setTimeout(int timeout)
  {
    this.timeout = timeout;
  }

  public boolean isReady()
  {
    return this.connected || this.handler.isHandshaking();
  }

  public void setConnected(boolean connected)
  {
    this.connected = connected;
  }

  public boolean isBusy()
  {
    return this.handler.isBusy();
  }

  public void setFlowEnabled(boolean enabled)
  {
    this.flowEnabled = enabled;
  }

  private void appendReceived(byte[] bytes)
  {
    synchronized( this.receiveBuffer )
    {
      this.receiveBuffer.appendBytes(bytes);
    }
  }

  private void appendSent(byte[] bytes)
  {
    synchronized( this.sendBuffer )
    {
      this.sendBuffer.appendBytes(bytes);
      SysUtil.notifyAll(this.sendBuffer);
    }
  }

  protected void drainReceiveBuffer()
  {
    // A nested call would take a fresh copy of bytes that are still at the front of the buffer and
    // process them twice, so it returns at once.
    if( this.flushing )
    {
      return;
    }
    if( !this.isOpen() || !this.flowEnabled )
    {
      return;
    }
    this.flushing = true;
    byte[] data = null;
    synchronized( this.receiveBuffer )
    {
      data = this.receiveBuffer.toArray();
    }
    // By default every copied byte counts as consumed.
    int consumed = data.length;
    try
    {
      if( data != null && data.length > 0 )
      {
        this.handler.processData(data);
      }
    }
    catch( DriverException ex )
    {
      if( ex.getCode() == 135 )
      {
        this.flowEnabled = false;
        // On code 135 only the bytes reported by getBytesWritten are removed, and further draining
        // stops until resume turns flow back on.
        consumed = this.getBytesWritten();
      }
      else
      {
        throw ex;
      }
    }
    finally
    {
      this.flushing = false;
    }
    synchronized( this.receiveBuffer )
    {
      if( consumed == this.receiveBuffer.length() )
      {
        this.receiveBuffer.clear();
      }
      else
      {
        // Only the front of the buffer is removed, so bytes appended while the handler was working
        // are kept for the next drain.
        this.receiveBuffer.removeRange(0, consumed);
      }
    }
    this.applyFlowControl(this.receiveBuffer.length() < this.bufferLimit);
  }

  protected void drainSendBuffer()
  {
    if( !this.canWrite() )
    {
      return;
    }
    byte[] data = null;
    int bytesSent = -1;
    synchronized( this.sendBuffer )
    {
      data = this.sendBuffer.toArray();
      bytesSent = data.length;
    }
    try
    {
      if( data != null && data.length > 0 )
      {
        this.emit(data);
      }
    }
    catch( DriverException ex )
    {
      if( ex.getCode() == 135 )
      {
        // On code 135 only part of the data went out, and getBytesWritten decides how much is
        // removed from the front of sendBuffer.
        bytesSent = this.getBytesWritten();
      }
      else
      {
        throw ex;
      }
    }
    if( bytesSent > 0 )
    {
      synchronized( this.sendBuffer )
      {
        this.sendBuffer.removeRange(0, bytesSent);
      }
    }
    // Reading resumes once sendBuffer falls below the limit again.
    if( this.sendBuffer.length() < this.bufferLimit && this.isOpen() && !this.isReadEnabled() )
    {
      this.setReadEnabled(true);
    }
  }

  public void pump()
  {
    if( !this.isReady() )
    {
      return;
    }
    // Drain the fuller buffer first
    if( this.receiveBuffer.length() > this.sendBuffer.length() )
    {
      this.drainReceiveBuffer();
      this.drainSendBuffer();
    }
    else
    {
      this.drainSendBuffer();
      this.drainReceiveBuffer();
    }
  }

  @Override
  public void enqueueIncoming(byte[] bytes)
  {
    if( this.isOpen() || this.handler.isHandshaking() )
    {
      this.appendReceived(bytes);
      this.applyFlowControl(this.receiveBuffer.length() < this.bufferLimit);
    }
  }

  public boolean isReceiveEmpty()
  {
    return this.receiveBuffer.length() == 0;
  }

  public void write(byte[] buffer, boolean checkNullBytes)
  {
    if( !this.isOpen() )
    {
      return;
    }
    this.appendSent(buffer);
    // Reading pauses once queued output passes the limit. drainSendBuffer undoes this.
    if( this.sendBuffer.length() > this.bufferLimit && this.isOpen() && this.isReadEnabled() )
    {
      this.setReadEnabled(false);
    }
  }

  @Override
  public void resume()
  {
    this.setFlowEnabled(true);
    super.resume();
  }

  protected void applyFlowControl(boolean enabled)
  {
    this.setReadEnabled(enabled);
  }

  protected void emit(byte[] buffer)
  {
    this.sendBytes(buffer);
  }

  @Override
  void onProgress(int bytesTransferred) throws DriverException
  {
    super.onProgress(bytesTransferred);
    this.pump();
  }

  public void onError(DriverException ex)
  {
    this.abort();
  }
}
