/*
 * Builds a ResponseOperation whose event callbacks come back to this adapter and loads its default
 * property values. Every fired event is then forwarded to an optional EventWriter, and resolve
 * reads configuration through the operation's config method.
 */
package ZenteVan;

public class ConfigAdapter implements OperationEvents {

  private ResponseOperation operation = null;
  private EventWriter writer = null;

  public ConfigAdapter() {
    this(null);
  }

  public ConfigAdapter(EventWriter w) {
    this(w, null);
  }

  public ConfigAdapter(EventWriter w, Object obj) {
    writer = w;
    try {
      // When no object is given, the adapter itself is passed as the operation's second argument.
      operation = new ResponseOperation(this, obj == null ? this : obj);
      // reset all properties to their defaults while flagged as initializing
      operation.initializing = true;
      operation.setSigned(false);
      operation.setAgreementRef("");
      operation.setConversationId("");
      operation.setMessageId("");
      operation.setEncryptionAlgorithm("AES128GCM");
      operation.setReceiverId("");
      operation.setReceiverRole("");
      operation.setRefToMessageId("");
      operation.setReceiptMode(0);
      operation.setLogLevel(0);
      operation.setSenderId("");
      operation.setSenderRole("");
      operation.setService("http://docs.oasis-open.org/ebxml-msg/as4/200902/service");
      operation.setAction("http://docs.oasis-open.org/ebxml-msg/as4/200902/action");
      operation.setServiceType("");
      operation.setSignatureAlgorithm("sha-256");
    } catch (DriverException e) { }
    operation.initializing = false;
  }

  public String resolve(String str)
  {
    try {
      return operation.config(str);
    } catch (DriverException e) {
      // Rewraps the checked DriverException as a RuntimeWrapper, so callers of resolve need not
      // declare it.
      throw new RuntimeWrapper(e);
    }
  }

  @Override
  public void fireError(int code, String text)
  {
    // With no writer, this error and all the other events below are silently dropped.
    if (writer != null)
      writer.fireError(code, text);
  }

  @Override
  public void fireMessage(String name, String value)
  {
    if (writer != null)
      writer.fireMessage(name, value);
  }

  @Override
  public void fireTextEvent(String source, String name, String key, String value)
  {
    if (writer != null)
      writer.fireTextEvent(source, name, key, value);
  }

  @Override
  public void fireBinaryEvent(String source, String name, String key, byte[] data)
  {
    if (writer != null)
      writer.fireBinaryEvent(source, name, key, data);
  }

  @Override
  public void fireListEvent(String source, String[] names, String key, boolean[] flags)
  {
    if (writer != null)
      writer.fireListEvent(source, names, key, flags);
  }
}
