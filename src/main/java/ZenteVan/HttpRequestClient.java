/*
 * HTTP client built on ProtocolClient that exposes settings through config and relays protocol
 * events to a ClientEventSink when the caller implements one. config handles both the get and set
 * forms of a named attribute: a get returns the current value as text, a set stores it and returns
 * an empty string, and unknown names go to the base class. Setting ResponseFile loads a saved
 * response from disk and parses it as if it had been received.
 */
package ZenteVan;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpRequestClient
  extends ProtocolClient
{
  /**
   * Set only when the caller implements ClientEventSink; while it is null, no event is forwarded.
   */
  private ClientEventSink listener = null;
  private String postToFile = null;
  private boolean includeHeaders = true;
  private String messageHeaders = null;
  private String responseFile = null;
  private String responseHeaders = null;
  
  public HttpRequestClient(Object caller, Object owner)
  {
    super("AS4Client", caller, owner);
    if ((caller instanceof ClientEventSink)) {
      this.listener = ((ClientEventSink)caller);
    }
  }
  
  protected RequestResult sendRequest(ClientEngine request, FeedElement response, int flags, int timeout)
  {
    // Stores the base class result in lastResult as well as returning it.
    this.lastResult = super.sendRequest(request, response, flags, timeout);
    return this.lastResult;
  }
  
  private void processResponse()
  {
    // Status and headers are read from inputStream, which the ResponseFile setting points at the
    // file first.
    readStatus();
    readHeaders();
    
    String responseStatus = getStatusLine();
    handleStatusLine(responseStatus);
  }
  
  protected String config(Attribute source)
    throws DriverException
  {
    InputStream f = null;
    if (source.hasName("AuthScheme")) {
      if (source.isGet()) {
        return getAuthScheme() + "";
      }
      setAuthScheme(source.getIntValue());
    } else if (source.hasName("User")) {
      if (source.isGet()) {
        return getUser() + "";
      }
      setUser(source.getValue());
    } else if (source.hasName("Password")) {
      if (source.isGet()) {
        return getPassword() + "";
      }
      setPassword(source.getValue());
    } else if (source.hasName("PostToFile")) {
      if (source.isGet()) {
        return this.postToFile;
      }
      this.postToFile = source.getValue();
    } else if (source.hasName("IncludeHeaders")) {
      if (source.isGet()) {
        return this.includeHeaders ? "True" : "False";
      }
      this.includeHeaders = source.getBooleanValue();
    } else {
      // Only reading MessageHeaders is handled here; setting it falls through to the later checks
      // and ends in super.config.
      if ((source.hasName("MessageHeaders")) && (source.isGet())) {
        return this.messageHeaders;
      }
      if (source.hasName("ResponseHeaders")) {
        if (source.isGet()) {
          return this.responseHeaders;
        }
        this.responseHeaders = source.getValue();
      } else if (source.hasName("ResponseFile")) {
        if (source.isGet()) {
          return this.responseFile;
        }
        this.responseFile = source.getValue();
        try
        {
          f = new FileInputStream(this.responseFile);
          // Header lines are read from the file only when none were supplied. The loop stops at
          // the first empty line or when no more bytes are available, and it joins the lines with
          // CRLF.
          if (ArrayUtils.isEmpty(this.responseHeaders))
          {
            this.responseHeaders = "";
            do
            {
              String aLine = readLine(f);
              if (aLine.length() <= 0) {
                break;
              }
              this.responseHeaders += aLine;
              this.responseHeaders += "\r\n";
            } while (f.available() > 0);
          }
          setHeaderText(this.responseHeaders);
          // The stream must be in place before processResponse, which reads the status and headers
          // from it.
          this.inputStream = f;
          
          processResponse();
        }
        catch (Exception ex)
        {
          // Any failure, including a missing file, is rethrown as DriverException, and the finally
          // block closes the file either way.
          throw new DriverException(ex);
        }
        finally
        {
          if (f != null) {
            try
            {
              f.close();
            }
            catch (IOException localIOException2) {}
          }
        }
      } else {
        return super.config(source);
      }
    }
    return "";
  }
  
  protected void beforeSend()
  {
    super.beforeSend();
  }
  
  protected void afterSend()
  {
    super.afterSend();
  }
  
  public void onHeader(String name, String value)
  {
    // Base handling runs first, then the listener gets the header.
    super.onHeader(name, value);
    if (this.listener != null) {
      this.listener.fireHeader(name, value);
    }
  }
  
  public void onElement(String name, String instanceName, String elementName, String elementValue)
  {
    // Here the listener is notified before the base handler runs.
    if (this.listener != null) {
      this.listener.fireElement(name, instanceName, elementName, elementValue);
    }
    super.onElement(name, instanceName, elementName, elementValue);
  }
  
  public void onBinaryElement(String name, String instanceName, String elementName, byte[] elementValue)
  {
    if (this.listener != null) {
      this.listener.fireBinaryElement(name, instanceName, elementName, elementValue);
    }
    super.onBinaryElement(name, instanceName, elementName, elementValue);
  }
  
  public void onConnected(int id, String e)
  {
    // This callback and the ones below only forward to the listener and do not call the base
    // class.
    if (this.listener != null) {
      this.listener.fireConnected(id, e);
    }
  }
  
  public void onDisconnected(int uid, String e)
  {
    if (this.listener != null) {
      this.listener.fireDisconnected(uid, e);
    }
  }
  
  public void onEndTransfer(int recv)
  {
    if (this.listener != null) {
      this.listener.fireEndTransfer(recv);
    }
  }
  
  public void onError(int sent, String header)
  {
    if (this.listener != null) {
      this.listener.fireError(sent, header);
    }
  }
  
  public void onMessage(String e, String b)
  {
    if (this.listener != null) {
      this.listener.fireMessage(e, b);
    }
  }
  
  public void onCookie(String line, String name, String value, String inst, String class_oid, boolean more)
  {
    if (this.listener != null) {
      this.listener.fireCookie(line, name, value, inst, class_oid, more);
    }
  }
  
  public void onStartTransfer(int p)
  {
    if (this.listener != null) {
      this.listener.fireStartTransfer(p);
    }
  }
  
  public void onTransfer(int i, long o, int v, byte[] s)
  {
    if (this.listener != null) {
      this.listener.fireTransfer(i, o, v, s);
    }
  }
  
  public void onCertificateCheck(String code, String[] list, String sourceFile, boolean[] test)
  {
    if (this.listener != null) {
      this.listener.fireCertificateCheck(code, list, sourceFile, test);
    }
  }
}
