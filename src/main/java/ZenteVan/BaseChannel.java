package ZenteVan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A channel over a connected socket (with TLS when the SslOption says so): a reader thread,
 * started by resume(), hands what it reads to enqueueIncoming and then onProgress, pausing while
 * reading is disabled (flow control); sendBytes writes to the socket.
 */
abstract class BaseChannel
{
  private final Object owner;
  private final String protocol;
  private Socket socket;
  private volatile boolean closed;
  private volatile boolean readEnabled;
  private boolean readerStarted;
  private int bytesWritten;
  private long bytesTransferred;
  private int timeout = 60;

  protected BaseChannel(Object owner, Object socket, SslOption sslOption, String protocol)
  {
    if (!(socket instanceof Socket))
    {
      throw new DriverException(101, "A channel needs a connected socket.");
    }
    this.owner = owner;
    this.protocol = protocol;
    this.socket = (Socket) socket;
    if (sslOption != null && sslOption.isEnabled())
    {
      try
      {
        this.socket = sslOption.wrap(this.socket);
      }
      catch (IOException e)
      {
        throw new DriverException(e, 102, "Cannot set up TLS: " + e.getMessage());
      }
    }
  }

  public Object getOwner()
  {
    return this.owner;
  }

  public String getProtocol()
  {
    return this.protocol;
  }

  Socket getSocket()
  {
    return this.socket;
  }

  public int getTimeout()
  {
    return this.timeout;
  }

  public void setTimeout(int timeout)
  {
    this.timeout = timeout;
  }

  public boolean isOpen()
  {
    return !this.closed && this.socket.isConnected() && !this.socket.isClosed();
  }

  public boolean canWrite()
  {
    return isOpen() && !this.socket.isOutputShutdown();
  }

  public boolean isReadEnabled()
  {
    return this.readEnabled;
  }

  /** Lets the reader go on (true) or pause (false); the first enabling starts it. */
  public synchronized void setReadEnabled(boolean enabled)
  {
    this.readEnabled = enabled;
    if (enabled && !this.readerStarted && isOpen())
    {
      this.readerStarted = true;
      Thread reader = new Thread(this::readLoop, "Channel-" + this.protocol);
      reader.setDaemon(true);
      reader.start();
    }
    notifyAll();
  }

  /** Starts or resumes reading. */
  public void resume()
  {
    setReadEnabled(true);
  }

  private void readLoop()
  {
    byte[] buffer = new byte[16384];
    try
    {
      InputStream in = this.socket.getInputStream();
      while (isOpen())
      {
        synchronized (this)
        {
          while (!this.readEnabled && isOpen())
          {
            wait(1000);
          }
        }
        int n = in.read(buffer);
        if (n < 0)
        {
          break;
        }
        byte[] data = new byte[n];
        System.arraycopy(buffer, 0, data, 0, n);
        enqueueIncoming(data);
        onProgress(n);
      }
    }
    catch (IOException | DriverException e)
    {
      // the channel ends
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
    abort();
  }

  /** Bytes read from the socket. */
  public abstract void enqueueIncoming(byte[] bytes);

  /** Writes the bytes; getBytesWritten then tells how many went out. */
  public void sendBytes(byte[] data)
  {
    this.bytesWritten = 0;
    try
    {
      OutputStream out = this.socket.getOutputStream();
      out.write(data);
      out.flush();
      this.bytesWritten = data.length;
    }
    catch (IOException e)
    {
      abort();
      throw new DriverException(e, 136, "Cannot write to the channel: " + e.getMessage());
    }
  }

  public int getBytesWritten()
  {
    return this.bytesWritten;
  }

  /** @return the bytes read so far */
  public long getBytesTransferred()
  {
    return this.bytesTransferred;
  }

  void onProgress(int bytesTransferred) throws DriverException
  {
    this.bytesTransferred += bytesTransferred;
  }

  /** Closes the channel. */
  public void abort()
  {
    this.closed = true;
    try
    {
      this.socket.close();
    }
    catch (IOException e)
    {
      // closed anyway
    }
    synchronized (this)
    {
      notifyAll();
    }
  }
}
