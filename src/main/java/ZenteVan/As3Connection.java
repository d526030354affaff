/*
 * Adapts a protocol implementation to the ReplyEncoder and ServerListener framework. Connect,
 * send, timeout and proxy calls are forwarded to the As3Impl built in the constructor. Server
 * callbacks are relayed to the owner, but only when the owner is an AS3Listener. getProperty is
 * the single get-or-set entry point for named attributes and splits them between this class, the
 * superclass and the implementation.
 */
package ZenteVan;

public class As3Connection extends ReplyEncoder implements Protocol,
    ServerListener {

  /**
   * Created in the constructor with this object as its owner, so the implementation can report
   * back through the ServerListener methods below.
   */
  As3Impl impl = null;

  private boolean useSsl = false;

  private boolean reserved = false;

  /**
   * Stays null when the owner is not an AS3Listener; every callback then checks for null and drops
   * the event.
   */
  private AS3Listener listener = null;

  public As3Connection(Object owner, Object config) {
    super(new SocketOptions(), config);

    if (owner instanceof AS3Listener) {
      listener = (AS3Listener) owner;
    }

    impl = new As3Impl(this, config);

    try {
      // Every new connection gets debug output and security mode 2. A DriverException from either
      // call is discarded, so construction does not fail at this point.
      impl.setDebug(true);
      impl.setSecurityMode(2);
    } catch (DriverException e) {
    }

    // Replaces the inherited header names with the AS3-prefixed ones.
    fromHeader = "AS3-From";
    toHeader = "AS3-To";
    versionHeader = "AS3-Version";
  }

  public void setServerName(String s) {
    serverName = s;
  }

  public void setUserAgent(String agent) {
    applyUserAgent(agent);
  }

  /**
   * From here on, each callback passes its arguments unchanged to the listener if there is one.
   */
  @Override
  public void onMessage(String event, int id, String message) {
    if (listener != null) {
      listener.onMessage(event, id, message);
    }
  }

  @Override
  public void onError(int code, String message) {
    if (listener != null) {
      listener.onError(code, message);
    }
  }

  /**
   * A bare attribute reads the value; an attribute that carries a value writes it, and the method
   * then returns "". SignatureType and EncryptionType are read-only: given a value, nothing is set
   * and "" comes back. LogOptions, LogDebug, RequireEncrypt and RequireSign go to the superclass,
   * and any name not listed goes to the implementation.
   */
  @Override
  protected String getProperty(Attribute attr) throws DriverException {
    if (attr.nameIs("SignatureType")) {
      if (attr.isBare()) {
        return getSignatureType();
      }
    } else if (attr.nameIs("EncryptionType")) {
      if (attr.isBare()) {
        return getEncryptionType();
      }
    } else if (attr.nameIs("UseIPv6")) {
      if (attr.isBare()) {
        return "" + impl.isUseIPv6();
      }
      impl.setUseIPv6(attr.getBoolean());
    } else if (attr.nameIs("LogFilename")) {
      if (attr.isBare()) {
        return getLogFilename();
      }
      setLogFilename(attr.getValue());
    } else if (attr.nameIs("Timeout")) {
      if (attr.isBare()) {
        return "" + impl.getTimeout();
      }
      impl.setTimeout(attr.getInt());
    } else if (attr.nameIs("MaskSensitiveData")
        || attr.nameIs("MaskSensitive")) {
      // Both MaskSensitiveData and MaskSensitive reach this branch and control the same setting.
      if (attr.isBare()) {
        return "" + impl.isMaskSensitive();
      }
      impl.setMaskSensitive(attr.getBoolean());
    } else if (attr.nameIs("LogOptions")) {
      return super.getProperty(attr);
    } else if (attr.nameIs("LogDebug")) {
      return super.getProperty(attr);
    } else if (attr.nameIs("RequireEncrypt")) {
      return super.getProperty(attr);
    } else if (attr.nameIs("RequireSign")) {
      return super.getProperty(attr);
    } else {
      return impl.getProperty(attr);
    }
    // Reached only after a setter branch has run, or when a read-only name was given a value.
    return "";
  }

  @Override
  public void connect() throws DriverException {
    impl.connect();
  }

  @Override
  void disconnect() throws DriverException {
    impl.disconnect();
  }

  public void setProxyHost(String s) {
    impl.setProxyHost(s);
  }

  public void setProxyUser(String s) {
    impl.setProxyUser(s);
  }

  public void setProxyPassword(String s) throws DriverException {
    impl.setProxyPassword(s);
  }

  @Override
  public int getTimeout() {
    return impl.getTimeout();
  }

  @Override
  public void setTimeout(int t) {
    impl.setTimeout(t);
  }

  @Override
  public void onEvent(String path, String id, boolean mime, long size,
      String value) {
    if (listener != null) {
      listener.onEvent(path, id, mime, size, value);
    }
  }

  @Override
  public void onProgress(int percent) {
    if (listener != null) {
      listener.onProgress(percent);
    }
  }

  @Override
  public void onData(String path, byte[] bytes) {
    if (listener != null) {
      listener.onData(path, bytes);
    }
  }

  @Override
  public void onStatus(int error, String message) {
    if (listener != null) {
      listener.onStatus(error, message);
    }
  }

  @Override
  public void onFinish(int id) {
    if (listener != null) {
      listener.onFinish(id);
    }
  }

  @Override
  public void onChunk(int error, long size, int type, byte[] bytes) {
    if (listener != null) {
      listener.onChunk(error, size, type, bytes);
    }
  }

  @Override
  public void onWarning(String message) {
    if (listener != null) {
      listener.onWarning(message);
    }
  }

  /**
   * isDone is passed on as the same array, so the listener can set its element and the caller can
   * read the change.
   */
  @Override
  public void onHeaders(byte[] bytes, String str, String event,
      String message, boolean[] isDone) {
    if (listener != null) {
      listener.onHeaders(bytes, str, event, message, isDone);
    }
  }

  public void setDebug(boolean debug) throws DriverException {
    if (impl != null) {
      impl.setDebug(debug);
    }
  }

  @Override
  public void send(ByteSource byteSource) throws DriverException {
    impl.send(byteSource);
  }

  public void setVersion(int version) throws DriverException {
    impl.setVersion(version);
  }
}
