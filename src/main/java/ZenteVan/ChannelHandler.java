package ZenteVan;

import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLSocket;

/**
 * Hands what a channel received to its owner (a ByteSink), and sets the socket options of the
 * channel. Data that no one takes (the owner is no ByteSink) is refused with code 135 ("would
 * block"), so that the channel keeps it and stops reading. A TLS channel is handshaking until
 * its handshake is done.
 */
class ChannelHandler
{
  private final BufferedChannel channel;
  private final Object owner;
  private final Socket socket;
  private volatile boolean handshaking;
  private volatile boolean busy;

  public ChannelHandler(BufferedChannel channel, Object owner, Object socket)
  {
    this.channel = channel;
    this.owner = owner;
    this.socket = channel.getSocket();
    if (this.socket instanceof SSLSocket)
    {
      this.handshaking = true;
      ((SSLSocket) this.socket).addHandshakeCompletedListener(event -> this.handshaking = false);
    }
  }

  /** Sets a socket option: ReceiveBufferSize, SendBufferSize, Linger (seconds, -1 off), NoDelay (0/1). */
  public void setOption(String name, int value)
  {
    try
    {
      if (name.equalsIgnoreCase("ReceiveBufferSize"))
      {
        this.socket.setReceiveBufferSize(value);
      }
      else if (name.equalsIgnoreCase("SendBufferSize"))
      {
        this.socket.setSendBufferSize(value);
      }
      else if (name.equalsIgnoreCase("Linger"))
      {
        this.socket.setSoLinger(value >= 0, Math.max(0, value));
      }
      else if (name.equalsIgnoreCase("NoDelay"))
      {
        this.socket.setTcpNoDelay(value != 0);
      }
      else
      {
        throw new DriverException(201, "Unknown channel option: " + name);
      }
    }
    catch (SocketException e)
    {
      throw new DriverException(e, 202, "Cannot set " + name + ": " + e.getMessage());
    }
  }

  public boolean isHandshaking()
  {
    return this.handshaking;
  }

  public boolean isBusy()
  {
    return this.busy;
  }

  /** Gives the data to the owner. */
  public void processData(byte[] data) throws DriverException
  {
    if (!(this.owner instanceof ByteSink))
    {
      throw new DriverException(135, "No one takes the data of the channel.");
    }
    this.busy = true;
    try
    {
      ((ByteSink) this.owner).write(data, 0, data.length);
      ((ByteSink) this.owner).flush();
    }
    finally
    {
      this.busy = false;
    }
  }

  public BufferedChannel getChannel()
  {
    return this.channel;
  }
}
