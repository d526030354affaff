/*
 * Wraps a `ProtocolClient` behind a facade that exposes its settings, items and actions as plain
 * methods. Each delegating call turns a checked `DriverException` into an unchecked
 * `RuntimeWrapper`. The facade passes itself to the client as the listener, so every client event
 * arrives at the callbacks at the end of the class and is forwarded to an optional outside
 * listener. The constructor applies a fixed set of defaults before any caller setting, so settings
 * should be made after construction and before `execute`.
 */
package ZenteVan;

import java.io.InputStream;

public class ClientFacade implements ProgressListener2
{
  /**
   * Created once in the constructor, and every operation below delegates to it.
   */
  private ProtocolClient client = null;
  /**
   * May be null. Each callback checks it and silently drops the event when no listener is set.
   */
  private ProgressListener2 listener = null;
  
  public ClientFacade()
  {
    this(null);
  }
  
  public ClientFacade(ProgressListener2 listener)
  {
    this(listener, null);
  }
  
  /**
   * `outer` is passed to the client as its second argument. When it is null, the facade itself is
   * passed instead.
   */
  public ClientFacade(ProgressListener2 listener, Object outer)
  {
    this.listener = listener;
    
    try
    {
      // Passing `this` as the first argument routes the client's events to the forwarding
      // callbacks of this class.
      this.client = new ProtocolClient(this, outer != null ? outer : this);
      this.client.initializing = true;
      
      // The defaults are: no keep-alive, empty body, zero retries, empty encoding, disabled,
      // buffer size 0 and at most 60 redirects.
      this.client.setKeepAlive(false);
      this.client.setBody("");
      this.client.setRetryCount(0);
      this.client.setEncoding("");
      this.client.setEnabled(false);
      this.client.setBufferSize(0);
      this.client.setMaxRedirects(60);
    } catch (DriverException e) {
      // failures while applying the defaults are ignored
    }
    
    this.client.initializing = false;
  }
  
  /**
   * The listener can be replaced at any time. Later events go to the new one, and setting null
   * silences them.
   */
  public void setListener(ProgressListener2 listener)
  {
    this.listener = listener;
  }
  
  /**
   * Like the setters below, this rethrows a `DriverException` as a `RuntimeWrapper`, so callers
   * need no checked handling.
   */
  public void setServer(String Server)
  {
    try
    {
      this.client.setServer(Server);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    } 
  }
  
  public void setPort(String Port) {
    try
    {
      this.client.setPort(Port);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setBody(String Body) {
    try
    {
      this.client.setBody(Body);
    } catch (DriverException e) { 
      throw new RuntimeWrapper(e);
    }
  }

  public void setBodyBytes(byte[] Body) {
    try
    {
      // The array is cloned so that later changes to the caller's array do not reach the client. A
      // null array is passed on as null.
      this.client.setBody(Body != null ? (byte[])Body.clone() : null);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setCharset(String Charset) {
    try
    {
      this.client.setCharset(Charset);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public String getResponseText() {
    return this.client.getResponseText();
  }

  /**
   * The item accessors below read the client's current item list by position. An index should lie
   * between 0 and `getItemCount() - 1`, and each element is cast to `ResponseItem`.
   */
  public int getItemCount() {
    return this.client.getItems().size();
  }
  
  public long getItemLength(int itemIndex) {
    return ((ResponseItem) this.client.getItems().get(itemIndex)).getLength();
  }

  public String getItemName(int itemIndex) {
    return ((ResponseItem) this.client.getItems().get(itemIndex)).getName();
  }

  public String getItemText(int itemIndex) {
    return ((ResponseItem) this.client.getItems().get(itemIndex)).getText();
  }

  public String getItemType(int itemIndex) {
    return ((ResponseItem) this.client.getItems().get(itemIndex)).getType();
  }
  
  public String getLastError() {
    return this.client.getLastError();
  }

  public void setContentType(String Value) {
    try
    {
      this.client.setContentType(Value);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  /**
   * Appends an `EmptyRequest` to the same item list that `addItem`, `addHeader` and `addField`
   * extend.
   */
  public void addEmptyItem() {
    try
    {
      this.client.addItem(new EmptyRequest());
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  /**
   * This setter and the four after it configure the object returned by `client.getHeaders()`, not
   * the client itself.
   */
  public void setRequestTimeout(int Value) {
    try
    {
      this.client.getHeaders().setRequestTimeout(Value);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setHeaderValue(String Value) {
    try
    {
      this.client.getHeaders().setHeaderValue(Value);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setHeaderName(String Value) {
    try
    {
      this.client.getHeaders().setHeaderName(Value);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setStatusCode(int Value) {
    try
    {
      this.client.getHeaders().setStatusCode(Value);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setOptionText(String Value) {
    try
    {
      this.client.getHeaders().setOptionText(Value);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public String getStatusLine() {
    return this.client.getStatusLine();
  }
  
  public void setMethod(String Value) {
    try
    {
      this.client.setMethod(Value);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setEnabled(boolean Value) {
    try
    {
      this.client.setEnabled(Value);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setOutputPath(String Value) {
    try
    {
      this.client.setOutputPath(Value);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void addItem(String Source, int Index) {
    try
    {
      this.client.addItem(new ItemEntry(Source, Index));
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setAuthenticationType(int Value) {
    try
    {
      this.client.getAuth().setAuthenticationType(Value);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  /**
   * Maps a case-insensitive name to a code from 0 to 5. For example, "digest" gives 1 and
   * "Negotiate" gives 5. A null or unknown name throws a `DriverException`, which the catch below
   * rethrows as a `RuntimeWrapper`. A `RuntimeWrapper` from `setAuthenticationType` passes through
   * unchanged.
   */
  public void setAuthenticationMethod(String EnumString) {
    try
    {
      if (EnumString == null) {
        throw new DriverException("The Enum string value can't be null.");
      } else if (EnumString.equalsIgnoreCase("BASIC")) {
        this.setAuthenticationType(0);
      } else if (EnumString.equalsIgnoreCase("DIGEST")) {
        this.setAuthenticationType(1);
      } else if (EnumString.equalsIgnoreCase("PROPRIETARY")) {
        this.setAuthenticationType(2);
      } else if (EnumString.equalsIgnoreCase("NONE")) {
        this.setAuthenticationType(3);
      } else if (EnumString.equalsIgnoreCase("NTLM")) {
        this.setAuthenticationType(4);
      } else if (EnumString.equalsIgnoreCase("NEGOTIATE")) {
        this.setAuthenticationType(5);
      } else {
        throw new DriverException("The Enum string value '" + EnumString + "' is invalid.");
      } 
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    } 
  }

  public void setUser(String Value) {
    try
    {
      this.client.getAuth().setUser(Value);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setAuthPort(int Value) {
    try
    {
      this.client.getAuth().setAuthPort(Value);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setPassword(String Value) {
    try
    {
      this.client.getAuth().setPassword(Value);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setProxyHost(String Value) {
    try
    {
      this.client.setProxyHost(Value);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void addHeader(String Header) {
    try
    {
      // The header text is wrapped in a `ByteSource` and appended as an item, like the fields
      // added below.
      this.client.addItem(new ByteSource(Header));
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void addField(int Index, String Name, String Value, String ContentType) {
    try
    {
      this.client.addItem(new ByteSource(Index, Name, Value, ContentType));
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  /**
   * Uses `insertItem` where `addField` uses `addItem`. The arguments are the same, and the
   * `ByteSource` is built the same way.
   */
  public void insertField(int Index, String Name, String Value, String ContentType) {
    try
    {
      this.client.insertItem(new ByteSource(Index, Name, Value, ContentType));
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setBufferSize(int Size) {
    try
    {
      this.client.setBufferSize(Size);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setMaxRedirects(int Value) {
    try {
      this.client.setMaxRedirects(Value);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setProperty(String Key, int Value) {
    try
    {
      this.client.setProperty(Key, Value);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  /**
   * Unlike the setters, returns the client's result, and only a `DriverException` is converted.
   */
  public String encodeString(String Source) {
    try
    {
      return this.client.encodeString(Source);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void addEntry(String Name, int DefaultSize, long DefaultExpiry) {
    try
    {
      this.client.addEntry(Name, DefaultSize, DefaultExpiry);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void putEntry(String ItemName, int StashIndex) {
    try
    {
      this.client.putEntry(ItemName, StashIndex);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setRecipient(String Value) {
    try
    {
      this.client.setRecipient(Value);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setSender(String Value) {
    try
    {
      this.client.setSender(Value);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void execute() {
    try
    {
      this.client.execute();
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void addRange(String Start, int Size, String Expiry, int Initial) {
    try
    {
      this.client.addRange(Start, Size, Expiry, Initial);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void close() {
    try {
      this.client.close();
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public String lookupValue(String Key, String Default) {
    try {
      return this.client.lookupValue(Key, Default);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setPair(String Key, String Value) {
    try {
      this.client.setPair(Key, Value);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void readFrom(InputStream Source) {
    try {
      this.client.readFrom(Source);
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void finish() {
    try
    {
      // Of the methods that use the client, this is the only one that checks it for null first.
      if (this.client != null)
      {
        this.client.finish();
      }
    } catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }
  
  

  /**
   * Each callback from here to the end forwards its arguments unchanged to the listener when one
   * is set, and drops the event otherwise.
   */
  @Override
  public void onRowReceived(String RecipientEmail, String Subject, int SenderIssues, 
    String SenderDomain, long AverageVolume, String PassCount,
    String SpfCount, String DkimCount, String ReverseDnsCount, 
    boolean RecipientVerified, boolean IsFree, int RecipientIssues)
  {
    if (this.listener != null)
      this.listener.onRowReceived(
        RecipientEmail, Subject, SenderIssues, 
        SenderDomain, AverageVolume, PassCount, 
        SpfCount, DkimCount, ReverseDnsCount, 
        RecipientVerified, IsFree, RecipientIssues);
  }

  @Override
  public void onStatusChanged(int Length) {
    if (this.listener != null)
      this.listener.onStatusChanged(Length);
  }
  
  @Override
  public void onMessage(int ByteOffset, String Format) {
    if (this.listener != null)
      this.listener.onMessage(ByteOffset, Format);
  }

  /**
   * The `boolean[]` argument is passed by reference, so any value the listener stores in it is
   * visible to the client that raised the event.
   */
  @Override
  public void onBlockRead(int ByteOffset, int LineNumber,
    boolean[] DocumentType) {
    if (this.listener != null)
      this.listener.onBlockRead(ByteOffset, LineNumber, DocumentType);
  }

  @Override
  public void onPairReceived(String Header, String Index) {
    if (this.listener != null)
      this.listener.onPairReceived(Header, Index);
  }

  @Override
  public void onItemReceived(int ItemIndex, String Length, String Name) {
    if (this.listener != null)
      this.listener.onItemReceived(ItemIndex, Length, Name);
  }

  @Override
  public void onRecordFields(String DomainName, String Type, String Address,
    String TTL, String PreferredPort) {
    if (this.listener != null)
      this.listener.onRecordFields(DomainName, Type, Address, TTL, 
        PreferredPort);
  }

  @Override
  public void onWarning(String Format) {
    if (this.listener != null)
      this.listener.onWarning(Format);
  }

  @Override
  public void onProgress(int Out, long IpAddr, long HexCode, int MessageID) {
    if (this.listener != null)
      this.listener.onProgress(Out, IpAddr, HexCode, MessageID);
  }

  /**
   * The `Buffer` and `Error` arrays reach the listener as the same objects, so the listener's
   * writes to `Error` are seen by the caller.
   */
  @Override
  public void onBinaryReceived(byte[] Buffer, String LocalName,
    String ServerName, String Begin, boolean[] Error) {
    if (this.listener != null)
      this.listener.onBinaryReceived(Buffer, LocalName, 
        ServerName, Begin, Error);
  }

  @Override
  public void onTextReceived(String BodyChunk) {
    if (this.listener != null)
      this.listener.onTextReceived(BodyChunk);
  }

  @Override
  public void onCodeReceived(int StatusCode) {
    if (this.listener != null)
      this.listener.onCodeReceived(StatusCode);
  }

  /**
   * `Content` is forwarded without a copy, so the listener sees the client's own array.
   */
  @Override
  public void onDataReceived(int StashIndex, long ItemIndex,
    int StashOffset, byte[] Content) {
    if (this.listener != null)
      this.listener.onDataReceived(StashIndex, ItemIndex, StashOffset, 
        Content);
  }
}
