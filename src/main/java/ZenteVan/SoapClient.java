package ZenteVan;

/** Wraps a SOAP engine and forwards listener callbacks to a handler */
public class SoapClient implements SoapListener {
  private SoapEngine engine = null;
  private SoapListener handler = null;

  /** Create a new instance of this class */
  public SoapClient() {
    // Without a handler, every listener callback is dropped.
    this(null);
  }

  /**
   * Creates a new instance of this class using the handler specified
   *
   * @param commandHandler the handler that receives the callbacks
   */
  public SoapClient(SoapListener commandHandler) {
    this(commandHandler, null);
  }

  /**
   * Creates a new instance of this class using the handler specified
   *
   * @param commandHandler the handler that receives the callbacks
   * @param owner the owner passed to the engine, or null for this object
   */
  public SoapClient(SoapListener commandHandler, Object owner) {
    this.handler = commandHandler;
    try {
      // A null owner makes this client the engine's owner as well as its listener.
      this.engine = new SoapEngine(this, (owner == null ? this : owner));

      // dirty stays raised while the defaults are applied. A DriverException from any setter skips
      // the remaining defaults and is discarded.
      this.engine.dirty = true;

      engine.setStrict(false);
      engine.setRootName("");
      engine.setRootNamespace("");
      engine.setPrefix("");
      engine.setStartIndex(0);
      engine.setEndIndex(0);
      engine.setEnvelopeUri("");
      engine.setLocalName("");
      engine.setTagName("");
      engine.setEncodingName("");
      // The standard SOAP 1.1 encoding namespace; the other string defaults are left empty.
      engine.setEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");
      engine.setVersionCode(0);
      engine.setTimeout(60);
      engine.setBufferSize(0);
      engine.setSoapAction("");
      engine.setNamespaceUri("");
      engine.setProtocol("");
    } catch (DriverException ex) {
    }

    // Outside the try, so dirty is lowered even when a setter threw partway.
    engine.dirty = false;
  }

  public void setSchema(String schemaXML) {
    // The checked DriverException is rethrown unchecked as RuntimeWrapper, so callers need not
    // declare it; the two methods below do the same.
    try {
      engine.writeSource(new ByteSource(schemaXML));
    } catch (DriverException codeEx) {
      throw new RuntimeWrapper(codeEx);
    }
  }

  public void setSchemaParts(int category, String alternate, String packageName, String code) {
    try {
      engine.writeSource(new ByteSource(category, alternate, packageName, code));
    } catch (DriverException codeEx) {
      throw new RuntimeWrapper(codeEx);
    }
  }

  public String getString(String gestureText) {
    try {
      return engine.configure(gestureText);
    } catch (DriverException codeEx) {
      throw new RuntimeWrapper(codeEx);
    }
  }

  /* The listener callbacks below are forwarded to the handler, if one is set */

  @Override
  public void setIndexedValue(int index, String libraryVersion) {
    if (handler != null) handler.setIndexedValue(index, libraryVersion);
  }

  @Override
  public void setNamedIndex(String name, int outLength, String warningMessage) {
    if (handler != null) handler.setNamedIndex(name, outLength, warningMessage);
  }

  @Override
  public void setFlaggedValue(int matchVersion, String libraryVersion) {
    if (handler != null) handler.setFlaggedValue(matchVersion, libraryVersion);
  }

  @Override
  public void setFlag(int nullFlag) {
    if (handler != null) handler.setFlag(nullFlag);
  }

  @Override
  public void setTaggedValue(int tag, String libraryVersion) {
    if (handler != null) handler.setTaggedValue(tag, libraryVersion);
  }

  @Override
  public void setPair(String name, String libraryVersion) {
    if (handler != null) handler.setPair(name, libraryVersion);
  }

  @Override
  public void setTriple(int type, String name, String libraryVersion) {
    if (handler != null) handler.setTriple(type, name, libraryVersion);
  }

  @Override
  public void setFlags(String name, boolean[] value) {
    if (handler != null) handler.setFlags(name, value);
  }

  @Override
  public void setSextet(
      String name, String extra, String alias, String tableName, String code, boolean defined) {
    if (handler != null)
      handler.setSextet(name, extra, alias, tableName, code, defined);
  }

  @Override
  public void setBytes(
      byte[] pictureFormat,
      String physicalName,
      String formatCode,
      String protocolFormat,
      boolean[] data) {
    if (handler != null)
      handler.setBytes(pictureFormat, physicalName, formatCode, protocolFormat, data);
  }

  @Override
  public void setText(String filePath) {
    if (handler != null) handler.setText(filePath);
  }

  @Override
  public void setCount(int level) {
    if (handler != null) handler.setCount(level);
  }

  @Override
  public void setLongValue(int fieldCount, long value, int dataType) {
    if (handler != null) handler.setLongValue(fieldCount, value, dataType);
  }
}
