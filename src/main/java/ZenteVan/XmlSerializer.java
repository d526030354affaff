package ZenteVan;

public class XmlSerializer implements AS3Listener {

  private As3Connection serializer = null;

  private AS3Listener listener = null;

  public XmlSerializer() {
    this(null, null);
  }

  public XmlSerializer(AS3Listener listener) {
    this(listener, null);
  }

  public XmlSerializer(AS3Listener listener, Object source) 
  {
    this.listener = listener;

    try {
      this.serializer = new As3Connection(this, (source == null) ? this : source);

      this.serializer.dirty = true;
      this.serializer.setStrict(false);

      this.serializer.setXmlVersion("1.0");

      this.serializer.setEncoding("");
      this.serializer.setServerName("");

      this.serializer.setDebug(true);

      this.serializer.setProxyUser("");
      this.serializer.setProxyPassword("");

      this.serializer.setBody(new byte[0]);
      this.serializer.setNamespace("");
      this.serializer.setProxyPort(0);
      this.serializer.setVersion(3);
      this.serializer.setTimeout(60);
      this.serializer.setProxyHost("");
    }
    catch (DriverException ex) {}

    this.serializer.dirty = false;
  }

  public void parse(String text) 
  {
    try {
      this.serializer.send(new ByteSource(text));
    }
    catch (DriverException ex) {
      throw new RuntimeWrapper(ex);
    }
  }

  public void writeElement(int type, String name, String namespace, String text)
  {
    try {
      this.serializer.send(new ByteSource(type, name, namespace, text));
    }
    catch (DriverException ex) {
      throw new RuntimeWrapper(ex);
    }
  }

  public String encode(String value)
  {
    try {
      return this.serializer.configure(value);
    }
    catch (DriverException ex) {
      throw new RuntimeWrapper(ex);
    }
  }


  @Override
  public void onMessage(String source, int code, String text)
  {
    if (this.listener != null)
      this.listener.onMessage(source, code, text);
  }

  @Override
  public void onEvent(String name, String value, boolean flag, long size, String extra)
  {
    if (this.listener != null)
      this.listener.onEvent(name, value, flag, size, extra);
  }

  @Override
  public void onProgress(int percent)
  {
    if (this.listener != null)
      this.listener.onProgress(percent);
  }

  @Override
  public void onError(int code, String message)
  {
    if (this.listener != null)
      this.listener.onError(code, message);
  }

  @Override
  public void onData(String name, byte[] data)
  {
    if (this.listener != null)
      this.listener.onData(name, data);
  }

  @Override
  public void onStatus(int code, String description)
  {
    if (this.listener != null)
      this.listener.onStatus(code, description);
  }

  @Override
  public void onHeaders(byte[] data, String name, String type, String value, boolean[] handled)
  {
    if (this.listener != null)
      this.listener.onHeaders(data, name, type, value, handled);
  }

  @Override
  public void onWarning(String message)
  {
    if (this.listener != null)
      this.listener.onWarning(message);
  }

  @Override
  public void onFinish(int code)
  {
    if (this.listener != null)
      this.listener.onFinish(code);
  }

  @Override
  public void onChunk(int index, long position, int length, byte[] data)
  {
    if (this.listener != null)
      this.listener.onChunk(index, position, length, data);
  }
}
