/*
 * Facade over a PfxEngine that sets certificate store options, adds entries, exposes the
 * certificate's fields and forwards engine events to an optional listener. The store registers
 * itself as the engine's event sink, and also as its logger when none is given. Every setter and
 * action rethrows the engine's DriverException as an unchecked RuntimeWrapper, and byte arrays are
 * cloned before they are handed over. Certificate getters read through engine.getCertificate() on
 * each call.
 */
package ZenteVan;

public class PfxStore implements StoreEventSink {
  private PfxEngine engine=null;

  private StoreListener listener=null;

  public PfxStore() {
    // The no-argument and one-argument constructors chain down, passing a null listener and a null
    // logger.
    this(null);
  }

  public PfxStore(StoreListener listener) {
    this(listener,null);
  }

  public PfxStore(StoreListener listener,Object logger) {
    this.listener=listener;
    try {
      engine=new PfxEngine(this,(logger==null) ? this : logger);

      // dirty is raised while the defaults are applied and cleared afterwards, so the initial
      // setup does not count as a pending change.
      engine.dirty=true;
      engine.setStrict(false);
      engine.setContent("MY".getBytes());
      engine.setName("");
      engine.setFlags(0);
      engine.setFormat("PFX");
      engine.setAutoSave(true);
    }
    catch (DriverException e) {
    }
    engine.dirty=false;
  }

  public void setListener(StoreListener value) {
    listener=value;
  }

  public void setKeyData(byte[] value) {
    try {
      // The array is cloned so later changes by the caller do not reach the stored entry; null is
      // passed through as null.
      engine.addEntry(new HeaderField((value==null) ? null : (byte[]) value.clone()));
    }
    catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setEntry(int configSource,String path,String id,String value) {
    try {
      engine.addEntry(new HeaderField(configSource,path,id,value));
    }
    catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setEntryExtended(int version,String key,String headerName,String path,String value) {
    try {
      engine.addEntry(new HeaderField(version,key,headerName,path,value));
    }
    catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public String getSubjectDn() {
    return engine.getCertificate().getSubjectDn();
  }

  public String getIssuerDn() {
    return engine.getCertificate().getIssuerDn();
  }

  public String getSerialNumber() {
    return engine.getCertificate().getSerialNumber();
  }

  public String getFriendlyName() {
    return engine.getCertificate().getFriendlyName();
  }

  public String getKeyAlgorithm() {
    return engine.getCertificate().getKeyAlgorithm();
  }

  public String getProvider() {
    return engine.getCertificate().getProvider();
  }

  public String getSignatureAlgorithm() {
    return engine.getCertificate().getSignatureAlgorithm();
  }

  public String getPublicKeyInfo() {
    return engine.getCertificate().getPublicKeyInfo();
  }

  public String getCertificateText() {
    return engine.getCertificate().getCertificateText();
  }

  public byte[] getEncodedBytes() {
    return engine.getCertificate().getEncodedBytes();
  }

  public void setEncodedBytes(byte[] value) {
    try {
      engine.setContent((value==null) ? null : (byte[]) value.clone());
    }
    catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setPassword(String value) {
    try {
      engine.setPassword(value);
    }
    catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void setFlags(int value) {
    try {
      engine.setFlags(value);
    }
    catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  /**
   * Passes the query to the engine's configure and returns its text result.
   */
  public String lookupAttribute(String query) {
    try {
      return engine.configure(query);
    }
    catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public String getLastError() {
    try {
      return engine.getLastError();
    }
    catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  public void flushStore() {
    try {
      engine.commit();
    }
    catch (DriverException e) {
      throw new RuntimeWrapper(e);
    }
  }

  @Override
  public void onEntry(byte[] data,String keyName,String index,String configSource,int currentChar,int blockType) {
    // Events are dropped when no listener is set and forwarded unchanged otherwise.
    if (listener != null) {
      listener.onEntry(data,keyName,index,configSource,currentChar,blockType);
    }
  }

  @Override
  public void onEntryFlag(byte[] data,String configSource,String text,String categories,boolean shouldVacuum) {
    if (listener != null) {
      listener.onEntryFlag(data,configSource,text,categories,shouldVacuum);
    }
  }

  @Override
  public void onCode(int state,String configSource,String text) {
    if (listener != null) {
      listener.onCode(state,configSource,text);
    }
  }
}
