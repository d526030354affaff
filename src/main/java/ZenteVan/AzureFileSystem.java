/*
 * Lists and downloads files on Azure File Storage through one AzureClient, which configure builds
 * in the constructor from the session settings, auth choice and environment endpoint. Each task
 * path is split into a share, the first segment, and a path inside it. download and list set the
 * share on the shared client before calling it, so calls that overlap on one instance would change
 * each other's share. Client failures go through wrapError, which turns messages naming missing
 * resources or shares into not-found errors. flush and close forward to the callback first, then
 * to the client, and ignore RuntimeWrapper errors from the client.
 */
package ZenteVan;

import java.io.InputStream;

public class AzureFileSystem implements FileSystemConnection
{
   private final ConnectionSession config;
   private final TransferListener callback;

   public AzureFileSystem(ConnectionSession config, TransferListener callback) throws SqlException
   {
      this.config = config;
      this.callback = callback;

      // configure must run after both fields are set, because it reads the timeout through
      // this.config.
      configure(config);
   }

   @Override
   public void download(RemoteFileTask task) throws SqlException
   {
      final String path = task.getPath();
      final String share = PathUtil.getContainer(path);
      if (StringUtil.isEmpty(share)) {
		  throw ExceptionBuilder.error("Could not find Azure file share!", new Object[0]);
	  }

      // For the path docs/reports/a.txt with share docs, the remainder /reports/a.txt is trimmed
      // of slashes to reports/a.txt, which is the name the client downloads.
      final String resourcePath = StringUtil.trimChar(path.substring(share.length()), '/');
      if (StringUtil.isEmpty(resourcePath)) {
		  throw ExceptionBuilder.error("Could not find resource path!", new Object[0]);
	  }

      client.setShare(share);
      client.setCallback(callback);

      try {
         client.downloadFile(resourcePath);
      }
      catch (Exception e) {
		  // Only RuntimeWrapper failures go to ResourceScope.check here; list checks every
		  // failure.
		  if (e instanceof RuntimeWrapper)
			  ResourceScope.check(e);
		   throw wrapError(path, e);
      }
   }

   @Override
   public FileList list(RemoteFileTask task) throws SqlException
   {
      final String path = task.getPath();
      final String share = PathUtil.getContainer(path);
      if (StringUtil.isEmpty(share)) {
		  throw ExceptionBuilder.error("Could not find Azure file share!", new Object[0]);
	  }

      final String dir = StringUtil.trimChar(path.substring(share.length()), '/');
      client.setShare(share);

      // Child paths are built from the request path with one trailing slash, so docs/reports and
      // docs/reports/ both give docs/reports/a.txt.
      String dirPrefix = path;
      if (!dirPrefix.endsWith("/")) dirPrefix += "/";

      final FileList files = new FileList();
      try {
         // The listing repeats while the client reports a non-empty next marker, and each pass
         // adds that pass's entries to the same list.
         do {
            client.listDirectory(dir);

            for (int n=0; n<client.getFileCount(); n++) {
               final String name = client.getFileName(n);
               if (StringUtil.isEmpty(name))
                  continue;

               // -1 stands for an entry with no last-modified time.
               long lastModified = -1;
               final String modified = client.getFileLastModified(n);
               if (!StringUtil.isEmpty(modified)) {
                  lastModified = DateTimeValue.parse(modified).getMillis();
               }

               // A file type of 0 marks a directory, and the task is passed false for it and true
               // for any other type.
               final boolean isDir = client.getFileType(n) == 0;
               files.add(new RemoteFileTask(
                                          config.getDriver(),
										  dirPrefix + name,
										  name, 
										  !isDir,
										  lastModified));
            }
         }
         while (!StringUtil.isEmpty(client.getNextMarker()));

         return files;
      }
      catch (Exception e) {
         ResourceScope.check(e);
         ConnectionStrings.logError(config.getLogger(), e);
         throw wrapError(task.getPath(), e);
      }
   }

   @Override
   public boolean exists(RemoteFileTask task)
   {
      return false;
   }

   @Override
   public void upload(RemoteFileTask task, InputStream in) throws SqlException
   {
      throw ExceptionBuilder.notSupported();
   }

   @Override
   public void flush()
   {
      if (callback != null)
         callback.flush();

	  try {
		  client.flush();
	  }
	  catch (RuntimeWrapper t) {
		  ResourceScope.ignore(t);
	  }
   }

   @Override
   public void close()
   {
      if (callback != null)
         callback.close();

	  try {	// dispose client
		  client.dispose(); 
	  }
	  catch (RuntimeWrapper t) {
		  ResourceScope.ignore(t);
	  }
   }

   private void configure(ConnectionSession config) throws SqlException
   {
      client = new AzureClient(config);
      client.config("FollowRedirects=1");
      // A Timeout setting that is absent or not an integer gives 60, and UseHTTPKeepAlive defaults
      // to true.
      client.setTimeout(StringUtil.toIntOrDefault(this.config.getConnectionSetting("Timeout"), 60));
      client.config("KeepAlive="+StringUtil.toStr(StringUtil.toBooleanOrDefault(config.getConnectionSetting("UseHTTPKeepAlive"), true)));
      client.config("TransferredDataLimit=10000000");

      final String authScheme = config.getConnectionSetting("authscheme");
      final String account = config.getConnectionSetting("AzureStorageAccount");
      final String key = config.getConnectionSetting("AzureAccessKey");
      final String sas = config.getConnectionSetting("AzureSharedAccessSignature");
		  
      // schemeSpecified is true only when authscheme names one of the two supported schemes.
      boolean schemeSpecified = StringUtil.matchesAny(
              new String[] {"AzureStorageSAS", "AccessKey"}, authScheme, true);

      if (StringUtil.isEmpty(account))
         throw ExceptionBuilder.configError("AzureStorageAccount is required to connect to Azure File Storage.");
      client.setAccount(account);

      // Access key auth is tried before the shared access signature, so when both qualify the key
      // wins; when neither does, configuration fails.
      if (AuthValidator.isAuthSelected(schemeSpecified, "AccessKey", authScheme, key)) {
         AuthValidator.requireValue(key, "AzureAccessKey");
		   try {
			    // The key must decode as Base-64; if it does not, the error keeps the decoder's
			    // message and the original cause.
			    StringUtil.validateBase64(key);
		   }
		   catch (Exception ex) {
			   throw ExceptionFactory.wrap(ex,
                                      ExceptionBuilder.formatError("The provided AzureAccessKey is not a valid Base-64 string. {0}", StringUtil.messageOf(ex)));
		   }

         client.setAccessKey(key);
      }
      else if (AuthValidator.isAuthSelected(schemeSpecified, "AzureStorageSAS", authScheme, sas)) {
         AuthValidator.requireValue(sas, "AzureSharedAccessSignature");
         client.config("SharedAccessSignature="+sas);
      }
      else {
         throw ExceptionBuilder.configError("One of the following properties is required to authenticate with Azure Blob Storage: \r\n" +
                                   "AzureAccessKey\r\n" +
                                   "AzureSharedAccessSignature");
      }
      
		applyEndpoint(client, config);

      // Each cast requires AzureClient to implement that options interface, otherwise a
      // ClassCastException is thrown.
      ConnectionInitializer.initializeProxy((ConnectionInitializer.ProxyOptions)client, config);
      ConnectionInitializer.initializeRetry((ConnectionInitializer.RetryOptions)client, config);
      ConnectionInitializer.initializeTimeout((ConnectionInitializer.TimeoutOptions)client, config);
      ConnectionInitializer.initializeSsl((ConnectionInitializer.SslOptions)client, config);
   }

	private static void applyEndpoint(AzureClient client, ConnectionSession config) throws SqlException {
		// The match ignores case; an absent setting means GLOBAL, and any unlisted value also
		// keeps the .core.windows.net suffix.
		String e = StringUtil.valueOrDefault(config.getProperty("AzureEnvironment"), "GLOBAL");
		String endpoint = ".core.windows.net";

		if (StringUtil.equalsIgnoreCase(e, "USGOVT")
		 || StringUtil.equalsIgnoreCase(e, "USGOVTDOD")) {
			endpoint = ".core.usgovcloudapi.net";
		} else if (StringUtil.equalsIgnoreCase(e, "GERMANY")) {
			endpoint = ".core.cloudapi.de";
		} else if (StringUtil.equalsIgnoreCase(e, "CHINA")) {
			endpoint = ".core.chinacloudapi.cn";
		}
		
		client.config("Endpoint="+endpoint);
	}

   private SqlException wrapError(String path, Exception e) {
      String msg = StringUtil.messageOf(e);

      // The checks run in order, so a message naming both ResourceNotFound and ShareNotFound is
      // reported as a missing path, not a missing share.
      if (StringUtil.containsWord(msg, "ResourceNotFound", false)
       || StringUtil.containsWord(msg, "ParentNotFound", false))
         return ExceptionBuilder.notFound(path, e);

      if (StringUtil.containsWord(msg, "ShareNotFound", false))
         return ExceptionBuilder.notFound("share", client.getShare(), e);

      return ExceptionFactory.wrap((Throwable) e);
   }

   private AzureClient client;
}
