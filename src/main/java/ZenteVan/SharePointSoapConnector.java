package ZenteVan;

import java.io.InputStream;

public class SharePointSoapConnector implements FileSystemConnection {
  private final ConnectionSession settings;
  private final TransferListener listener;
  private final SharePointClient client;

  public SharePointSoapConnector(ConnectionSession settings, TransferListener listener) throws SqlException {
    this.settings = settings;
    this.listener = listener;
    this.client = new SharePointClient(this.settings);
    this.client.setConfig("AllowTransferEventOnly=true");
    this.client.setConfig("TransferredDataLimit=10000000");
    String user = this.settings.getProperty("user");
    String pass = this.settings.getProperty("password");
    String baseUrl = this.settings.getProperty("StorageBaseURL");
    if (StringUtil.isNullOrEmpty(baseUrl))
      throw ExceptionBuilder.configError("StorageBaseURL is required to connect to SharePoint SOAP service!");
    boolean useSSO = StringUtil.parseBoolean(this.settings.getProperty("UseSSO"), false);
    String edition = StringUtil.defaultIfEmpty(this.settings.getProperty("sharepointedition"), "SharepointOnline");
    String scheme = StringUtil.defaultIfEmpty(this.settings.getConnectionSetting("authscheme"), "None").toLowerCase();
    if (StringUtil.equalsIgnoreCase(edition, "SharepointOnPremise")) {
      if (scheme.equals("basic")) {
        this.client.setAuthScheme(0);
      }
      else if (scheme.equals("digest")) {
        this.client.setAuthScheme(1);
      }
      else if (scheme.equals("proprietary")) {
        this.client.setAuthScheme(2);
      }
      else if (scheme.equals("none")) {
        this.client.setAuthScheme(3);
      }
      else if (scheme.equals("ntlm")) {
        this.client.setAuthScheme(4);
      }
      else if (scheme.equals("negotiate")) {
        this.client.setAuthScheme(5);
        this.client.setConfig("AllowNTLMFallback=True");
        this.client.setConfig("PreAuthenticate=True");
        this.client.setConfig("RetryErrorCodes=415");
        this.client.setConfig("AutoSetKerberosProps=true");

        String realm = this.settings.getConnectionSetting("KerberosRealm");
        if (!StringUtil.isNullOrEmpty(realm)) {
          this.client.setConfig("KerberosRealm=" + realm);
        }
        String kdc = this.settings.getConnectionSetting("KerberosKDC");
        if (!StringUtil.isNullOrEmpty(kdc)) {
          this.client.setConfig("KerberosKDC=" + kdc);
        }
      }
      else if (scheme.equals("forms")) {
        this.client.setConfig("FormBasedAuth=True");
      }
    }
    else {
      this.client.setAuthScheme(7);
    }
    this.client.setConfig("UserAgent=Sample Data Provider Engine - www.dataprovider.example - Accepts: gzip");
    this.client.setUrl(baseUrl);
    this.client.addListener(listener);
    if (useSSO) {
      this.client.setConfig("SPOnlineSSO=true");
      this.client.setConfig("FollowRedirects=1");
    }
    String cookies = this.settings.getProperty("cookies");
    if (!StringUtil.isNullOrEmpty(cookies)) {
      if (StringUtil.equalsIgnoreCase(edition, "SharepointOnPremise") && useSSO)
        this.client.setConfig("httpcookies=" + cookies);
      else
        this.client.setConfig("SPOnlineSecurityCookies=" + cookies);
    }
    else {
      this.client.setUser(user);
      this.client.setPassword(pass);
    }
    ConnectionInitializer.configure((ConnectionInitializer.ProxySupport) this.client, settings);
    ConnectionInitializer.configure((ConnectionInitializer.SslSupport) this.client, settings);
    ConnectionInitializer.configure((ConnectionInitializer.FirewallSupport) this.client, settings);
    ConnectionInitializer.configure((ConnectionInitializer.LoggingSupport) this.client, settings);
  }

  @Override
  public void upload(RemoteFileTask task, InputStream data) throws SqlException {
    throw ExceptionBuilder.notSupported();
  }

  @Override
  public void download(RemoteFileTask task) throws SqlException {
    try {
      this.client.setConfig("AllowTransferEventOnly=true");
      ConnectionInitializer.downloadItem(this.client, this.listener, task);
    }
    catch (Exception e) {
      throw translateException(e);
    }
    finally {
      this.client.setConfig("AllowTransferEventOnly=false");
    }
  }

  @Override
  public FileList list(RemoteFileTask task) throws SqlException {
    return listItems(task, true);
  }

  public FileList listItems(RemoteFileTask task, boolean useFilter) throws SqlException {
    try {
      this.client.setConfig("StoreDocumentList=true");
      this.client.setConfig("AllowTransferEventOnly=false");
      return ConnectionInitializer.listItems(this.client, this.settings, this.listener, task.getPath(), useFilter);
    }
    catch (Exception e) {
      throw translateException(e);
    }
    finally {
      this.client.setConfig("StoreDocumentList=false");
      this.client.setConfig("AllowTransferEventOnly=true");
    }
  }

  @Override
  public void close() {
    if (this.listener != null) {
      this.listener.close();
    }
    this.client.close();
  }

  @Override
  public boolean exists(RemoteFileTask task) {
    try {
      String folderPath = task.getPath();
      if (!folderPath.startsWith("/")) {
        folderPath = "/" + folderPath;
      }

      int slashLocation = folderPath.lastIndexOf("/");
      String basePathName = folderPath.substring(0, slashLocation);
      String listTitle = slashLocation + 1 == folderPath.length() ? "" : folderPath.substring(slashLocation + 1);

      this.client.setBasePath(basePathName);
      this.client.createFolder(listTitle);
      return true;
    }
    catch (Exception e) {
      ConnectionStrings.logError(this.settings.getLogger(), e);
    }
    return false;
  }


  @Override
  public void flush() {
    if (this.listener != null) {
      this.listener.flush();
    }
    this.client.disconnect();
  }

  private SqlException translateException(Exception ex) throws SqlException {
    if (StringUtil.contains(StringUtil.getMessage(ex), "List does not exist", false)) {
      throw ExceptionBuilder.notFound("list", this.client.getListName(), ex);
    }
    throw ExceptionFactory.wrap(ex);
  }
}
