/*
 * Implements MessageHandler by passing each callback, with the same arguments, to an optional
 * MessageListener, and dropping it when no listener is set. On construction it creates a LogClient
 * bound to this handler. It then turns off tracing and logging and clears the trace and log file
 * names while the client's configuring flag is raised. getOption reads options from that client.
 */
package ZenteVan;

public class ForwardingLogger implements MessageHandler { private LogClient client = null;
  private MessageListener listener = null;

  public ForwardingLogger() {
    this(null);
  }

  public ForwardingLogger(MessageListener listener) {
    this(listener, null);
  }

  public ForwardingLogger(MessageListener listener, Object applicationContext) {
    this.listener = listener;
    try {
      // Passing this as the handler routes the client's callbacks through the forwarding methods
      // below. With a null context the logger itself is used as the context.
      this.client = new LogClient(this, (applicationContext != null) ? applicationContext : this);
      this.client.configuring = true;
      this.client.setTraceEnabled(false);
      this.client.setTraceLevel(0);
      this.client.setLogLevel(0);
      this.client.setTraceFile("");
      this.client.setLogFile("");
    } catch (DriverException driverException) {}
    // Cleared outside the try, so a DriverException from one of the setters still leaves
    // configuring off.
    this.client.configuring = false;
  }

  /**
   * The checked DriverException is wrapped in the unchecked RuntimeWrapper, so callers need not
   * declare it.
   */
  public String getOption(String property) {
    try {
      return this.client.getOption(property);
    } catch (DriverException ex) {
      throw new RuntimeWrapper(ex);
    }
  }

  /**
   * This and every other callback below forward unchanged when a listener exists and otherwise do
   * nothing, so a listener-less logger discards all messages.
   */
  @Override
  public void warning(String tag, String fileName, int lineNumber, String message) {
    if (this.listener != null)
      this.listener.warning(tag, fileName, lineNumber, message);
  }

  @Override
  public void propertyChanged(String propertyName, String tag, String value) {
    if (this.listener != null) {
      this.listener.propertyChanged(propertyName, tag, value);
    }
  }

  @Override
  public void finished() {
    if (this.listener != null) {
      this.listener.finished();
    }
  }

  @Override
  public void error(String tag, String fileName, int lineNumber, String message) {
    if (this.listener != null) {
      this.listener.error(tag, fileName, lineNumber, message);
    }
  }

  @Override
  public void log(int level, String message) {
    if (this.listener != null)
      this.listener.log(level, message);
  }

  @Override
  public void message(String tag, String message) {
    if (this.listener != null)
      this.listener.message(tag, message);
  }

  @Override
  public void traceWarning(String message, String fileName, String lineNumber, String tag) {
    if (this.listener != null)
      this.listener.traceWarning(message, fileName, lineNumber, tag);
  }

  @Override
  public void warningMessage(String tag, String fileName, String message) {
    if (this.listener != null)
      this.listener.warningMessage(tag, fileName, message);
  }

  @Override
  public void errorMessage(String tag, String fileName, String message) {
    if (this.listener != null)
      this.listener.errorMessage(tag, fileName, message);
  }

  @Override
  public void print(String message) {
    if (this.listener != null)
      this.listener.print(message);
  }

  @Override
  public void traceError(String message, String fileName, String lineNumber, String tag) {
    if (this.listener != null)
      this.listener.traceError(message, fileName, lineNumber, tag);
  }

  @Override
  public void event(int level, String message, int lineNumber, String property, String fileName, String propertyName, String tag, int second1) {
    if (this.listener != null)
      this.listener.event(level, message, lineNumber, property, fileName, propertyName, tag, second1);
  } }
