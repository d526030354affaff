package ZenteVan;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS settings of a channel: whether TLS is used, the server name to check the certificate
 * against (none: the host name of the connected address is used), and the protocols.
 */
class SslOption
{
  private boolean enabled;
  private String serverName = "";
  private String[] protocols;

  public boolean isEnabled()
  {
    return this.enabled;
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public void setServerName(String serverName)
  {
    this.serverName = serverName == null ? "" : serverName;
  }

  public String getServerName()
  {
    return this.serverName;
  }

  /** The TLS protocols allowed, e.g. TLSv1.2, TLSv1.3 (null: the JVM's defaults). */
  public void setProtocols(String[] protocols)
  {
    this.protocols = protocols;
  }

  /** Puts a client TLS layer over the connected socket; the handshake starts with the first read or write. */
  public SSLSocket wrap(Socket plain) throws IOException
  {
    String host = this.serverName.length() > 0 ? this.serverName : plain.getInetAddress().getHostName();
    SSLSocketFactory factory;
    try
    {
      factory = SSLContext.getDefault().getSocketFactory();
    }
    catch (java.security.NoSuchAlgorithmException e)
    {
      throw new IOException("TLS is not available: " + e.getMessage(), e);
    }
    SSLSocket ssl = (SSLSocket) factory.createSocket(plain, host, plain.getPort(), true);
    SSLParameters params = ssl.getSSLParameters();
    if (host != null && host.length() > 0)
    {
      params.setEndpointIdentificationAlgorithm("HTTPS");
    }
    if (this.protocols != null)
    {
      params.setProtocols(this.protocols);
    }
    ssl.setSSLParameters(params);
    ssl.setUseClientMode(true);
    return ssl;
  }
}
