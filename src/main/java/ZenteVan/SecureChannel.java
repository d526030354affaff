/*
 * Wraps a BaseConnection2 that reports its events back to this object, and gives callers blocking
 * command, credential, timeout and server-variable calls that rethrow As3Exception as the
 * unchecked RuntimeWrapper. Each ChannelListener callback is passed on to an optional outer
 * listener, or dropped when none was given. Construct it first, which configures the connection;
 * then send commands and receive events through the listener.
 */
package ZenteVan;

import javax.net.ssl.SSLSocket;

// Protocol service for ssl connection internals for carrying a secure message stream
public class SecureChannel implements ChannelListener {

  // Data
  private BaseConnection2 protocol = null;
  /**
   * Outer receiver of forwarded events; it may stay null, so every forwarding method checks it
   * first.
   */
  private ChannelListener listener = null;



  // Create session
  public SecureChannel() { this(null, null); }
  public SecureChannel(ChannelListener listener) { this(listener, null); }
  /**
   * The two shorter constructors delegate here, passing null for any argument they omit.
   */
  public SecureChannel(ChannelListener listener, Object connection) {


    this.listener = listener;


    //Create new protocol to send data to the server
    try {
      // With no connection object given, this instance is passed in its place as well as being the
      // listener.
      this.protocol = new BaseConnection2(this, (connection == null) ? this : connection);

      // The configuring flag stays true while the setters below run and is cleared only after the
      // try block finishes.
      this.protocol.configuring = true;
      this.protocol.setKeepAlive(false);
      this.protocol.setCertificateData(new byte[] {});
      this.protocol.setTrace(false);
      this.protocol.setBlocking(true);
      this.protocol.setPort(0);
      this.protocol.setHost("");
      this.protocol.setRetryCount(0);
      this.protocol.setTimeout(0);
      this.protocol.setProtocolVersion(3);
      this.protocol.setKeepAliveInterval(60);

    } catch (As3Exception e) {throw new RuntimeWrapper(e);}

  // Not reached if a setter throws, because the constructor then exits by throwing RuntimeWrapper.
  this.protocol.configuring = false;
  }


  // Send request message
  public void sendCommand(String command) {
    try {
      // Failures surface as RuntimeWrapper, so callers need no checked-exception handling.
      this.protocol.send(new HeaderField(command));
    } catch (As3Exception e) {throw new RuntimeWrapper(e);}
  }


  // Send credentials
  public void sendCredentials(int user_id, String tablename, String user_password, String token) {
      try {
        this.protocol.send(new HeaderField(user_id, tablename, user_password, token));
    } catch (As3Exception e) {throw new RuntimeWrapper(e);}
  }


  // Set socket timeout
  public void setSocketTimeout(int timeout) {
    try {
      this.protocol.setTimeout(timeout);
    } catch (As3Exception e) {throw new RuntimeWrapper(e);}
  }


  // Get socket
  public SSLSocket getSocket() { return this.protocol.getSocket(); }


  // Received parameter value
  public String getServerVariable(String name) {
      try {
        return this.protocol.getServerVariable(name);
    } catch (As3Exception e) {throw new RuntimeWrapper(e);}
  }



  // Server messages
  @Override
  public void onServerError(int code, String message) {
    // Without an outer listener the error is silently ignored.
    if (this.listener != null) this.listener.onServerError(code, message);
  }

  @Override
  public void onNotice(String notice, int code, String reason) {
    if (this.listener != null) this.listener.onNotice(notice, code, reason);
  }

  @Override
  public void onData(byte[] data, boolean isBinary) {
    if (this.listener != null) this.listener.onData(data, isBinary);
  }

  @Override
  public void onWarning(int code, String reason) {
    if (this.listener != null) this.listener.onWarning(code, reason);
  }

  @Override
  public void onFailure(int code, String reason) {
    if (this.listener != null) this.listener.onFailure(code, reason);
  }

  @Override
  public void onReady() {
    if (this.listener != null) this.listener.onReady();
  }

  @Override
  public void onRow(byte[] data, String key, String catalog, String table, boolean[] types) {
    if (this.listener != null) this.listener.onRow(data, key, catalog, table, types);
  }

  @Override
  public void onMessage(String message) {
    if (this.listener != null) this.listener.onMessage(message);
  }



} // End SecureChannel
