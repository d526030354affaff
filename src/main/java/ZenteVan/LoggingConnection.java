/*
 * Exposes an As3Impl client through the BaseConnection and Protocol interfaces. Connection
 * properties such as host, port, timeout, retries, request and headers are forwarded to that
 * client. The ServerListener fire methods relay each event to an optional LogListener and do
 * nothing when there is none. The config method handles a few attribute names itself and passes
 * every other name to the client. reset swaps in a freshly configured client.
 */
package ZenteVan;

public class LoggingConnection extends BaseConnection implements Protocol, ServerListener
{  
  /**
   * Replaced by reset, so anything set on the previous client does not carry over. Some accessors
   * check it for null and others call it directly.
   */
  private As3Impl client = null;
  private LogListener logListener = null;
  private boolean needsReset = false;
  private boolean calcPercentDone = false;
  private boolean logonAfterProcessing = false;
  
  /**
   * factorySettings is used only when it is a LogListener; otherwise events are dropped.
   */
  public LoggingConnection(Object factorySettings, Object parentOb)
  {
    super(new SocketOptions(), parentOb);
    
    setVersion("1.0");
    
    client = new As3Impl(this, parentOb);
    
    // Errors from these setters are swallowed so that construction still finishes. The constructor
    // uses defaultTimeout here, while reset uses 60.
    try
    {
      client.setMaxRetries(2);
      client.setRetryInterval(3);
      setTimeout(defaultTimeout);
    }
    catch (Exception ex) {  }
    
    if (factorySettings instanceof LogListener)
      logListener = (LogListener)factorySettings;
  }

  /**
   * For each name it handles, a query returns the current value as a string, and a set stores the
   * value and returns "". Names it does not handle return whatever client.config gives.
   */
  @Override
  protected String config(Attribute attr)
  {
    if (attr.isNamed("LogFilename"))
    {
      if (attr.isQuery())
        return getLogFile();
      
      setLogFile(attr.stringValue());
    }
    else if (attr.isNamed("CalculateProcessingPercentDone"))
    {
      if (attr.isQuery())
        return calcPercentDone + "";
      
      calcPercentDone = attr.booleanValue();
    }
    else if (attr.isNamed("LogonAfterProcessing"))
    {
      // Returns "True" or "False", whereas CalculateProcessingPercentDone returns "true" or
      // "false" through string concatenation.
      if (attr.isQuery())
        return logonAfterProcessing ? "True" : "False";
      
      logonAfterProcessing = attr.booleanValue();
    }
    else if (attr.isNamed("Timeout"))
    {
      if (attr.isQuery())
        return client.getTimeout() + "";
      
      client.setTimeout(attr.intValue());
    }
    else if (attr.isNamed("MaskSensitiveData") || attr.isNamed("MaskSensitive"))
    {
      if (attr.isQuery())
        return client.isMaskSensitive() + "";
      
      client.setMaskSensitive(attr.booleanValue());
    }
    else if (attr.isNamed("LogOptions")) 
    {
      // LogOptions and LogDebug are handled by the base class, but its result is discarded, so a
      // query on them returns "".
      super.config(attr);
    }
    else if (attr.isNamed("LogDebug"))
    {
      super.config(attr);
    }
    else
    {
      return client.config(attr);
    }
    
    return "";
  }
  
  @Override
  protected void initHeaders()
  {
    // set the headers
    fromHeader = "AS3-From";
    toHeader = "AS3-To";
    versionHeader = "AS3-Version";
    
    // The header names are assigned before the base call, so that call runs with them in place.
    super.initHeaders();
  }
  
  public void setFromHeader(String header)
  {
    setVersion(header);
  }
  
  public void setToHeader(String header)
  {
    setTo(header);
  }
  
  public void setSubjectHeader(String header)
  {
    setSubject(header);
  }

  @Override
  public void fireConnected(String remoteIP, int remotePort, String message)
  {
    if (logListener != null)
      logListener.onConnected(remoteIP, remotePort, message);
  }

  @Override
  public void fireStatus(int code, String status)
  {
    if (logListener != null)
      logListener.onStatus(code, status);
  }

  /**
   * Restores version "1.0", builds a new client with two retries, an interval of 3 and a timeout
   * of 60, and clears needsReset. Timeout, masking and request settings made earlier are lost.
   */
  @Override
  public void reset()
  {
    super.reset();
    
    setVersion("1.0");
    needsReset = false;
    
    client = new As3Impl(this, parent);
    
    try
    {
      client.setMaxRetries(2);
      client.setRetryInterval(3);
      setTimeout(60);
    }
    catch (Exception ex) {  }
  }

  @Override
  public void connect()
    throws DriverException
  {
    client.connect();
  }

  @Override
  public void disconnect()
    throws DriverException
  {
    client.disconnect();
  }

  @Override
  public boolean isConnected()
  {
    return client.isConnected();
  }

  @Override
  public void setConnected(boolean val)
    throws DriverException
  {
    client.setConnected(val);
  }

  @Override
  public String getRemoteHost()
  {
    return client.getRemoteHost();
  }

  @Override
  public void setRemoteHost(String val)
  {
    client.setRemoteHost(val);
  }

  @Override
  public String getLocalHost()
  {
    return client.getLocalHost();
  }

  @Override
  public void setLocalHost(String val)
  {
    client.setLocalHost(val);
  }

  @Override
  public String getServerName()
  {
    return client.getServerName();
  }

  @Override
  public void setServerName(String val)
    throws DriverException
  {
    client.setServerName(val);
  }

  @Override
  public int getRemotePort()
  {
    return client.getRemotePort();
  }

  @Override
  public void setRemotePort(int cmdId)
    throws DriverException
  {
    client.setRemotePort(cmdId);
  }
  
  @Override
  public int getTimeout()
  {
    return client.getTimeout();
  }

  /**
   * Checks for a null client, so this can run before a client exists.
   */
  @Override
  public void setTimeout(int val)
  {
    if (client != null)
      client.setTimeout(val);
  }
  
  @Override
  public void setActive(boolean val)
    throws DriverException
  {
    // The base state is updated before the client's.
    super.setActive(val);
    
    if (client != null)
      client.setActive(val);
  }

  @Override
  public void fireTransferInfo(String host, String user, boolean secure, long totalSize, String lastMod)
  {
    if (logListener != null)
      logListener.onTransferInfo(host, user, secure, totalSize, lastMod);
  }

  @Override
  public void fireProgress(int val)
  {
    if (logListener != null)
      logListener.onProgress(val);
  }

  @Override
  public void fireEncoding(int size, String encoding)
  {
    if (logListener != null)
      logListener.onEncoding(size, encoding);
  }

  @Override
  public void fireEnd(int val)
  {
    if (logListener != null)
      logListener.onEnd(val);
  }

  @Override
  public void fireData(int startPosition, long offset, int encodingVal, byte[] msgBody)
  {
    if (logListener != null)
      logListener.onData(startPosition, offset, encodingVal, msgBody);
  }

  @Override
  public void fireLog(String message)
  {
    if (logListener != null)
      logListener.onLog(message);
  }

  @Override
  public void fireMessage(byte[] msgBody, String contentType, String boundary, String domain, boolean[] events)
  {
    if (logListener != null)
      logListener.onMessage(msgBody, contentType, boundary, domain, events);
  }

  @Override
  public void fireReceipt(String remoteHost, byte[] msgBody)
  {
    if (logListener != null)
      logListener.onReceipt(remoteHost, msgBody);
  }

  @Override
  public void setRequest(EmptyRequest r)
    throws DriverException
  {
    if (client != null)
      client.setRequest(r);
  }
  
  @Override
  public EmptyRequest getRequest()
  {
    // Returns null when there is no client.
    return client != null ? client.getRequest() : null;
  }
  
  public void setLogEnabled(boolean val)
    throws DriverException
  {
    if (client != null)
      client.setLogEnabled(val);
  }

  @Override
  public void setRequestHeader(HeaderField h)
    throws DriverException
  {
    client.setRequestHeader(h);    
  }
  
  @Override
  public HeaderField getRequestHeader()
  {
    return client.getRequestHeader();
  }
  
  @Override
  public void setResponseHeader(HeaderField h)
    throws DriverException
  {
    client.setResponseHeader(h);    
  }

  @Override
  public HeaderField getResponseHeader()
  {
    return client.getResponseHeader();
  }
  
  @Override
  public int getRetryInterval()
  {
    return client.getRetryInterval();
  }
  
  @Override
  public void setRetryInterval(int val)
    throws DriverException
  {
    client.setRetryInterval(val);
  }
}
