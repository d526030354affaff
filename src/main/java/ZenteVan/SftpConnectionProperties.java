/*
 * Builds an SSH session from connection properties. The constructor reads the user, the auth mode,
 * an optional client certificate and the timeout, sets fixed settings through config, then passes
 * itself to ConnectionInitializer twice, once for general settings and once for SSH settings. Once
 * built, callbacks send log messages to the session's logger and decide whether to accept the
 * server host key.
 */
package ZenteVan;

import java.io.InputStream;

class SftpConnectionProperties extends SshSession implements ConnectionInitializer.Configurable, ConnectionInitializer.SshConfigurable, ConnectionInitializer.EventHandler {
   private final Logger2 logger;
   private final String serverFingerprint;

   public SftpConnectionProperties(ConnectionSession properties) throws SqlException {
      this.logger = properties.getLogger();
      this.serverFingerprint = properties.getProperty("SSHServerFingerprint");
      this.setCompressionEnabled(true);
      this.setMacAlgorithms(properties.getPropertyOrDefault("host", ""));
      // A port value that is not a number makes parseInt throw; "22" is used when the property is
      // absent.
      this.setPort(Integer.parseInt(properties.getPropertyOrDefault("port", "22")));
      this.setUsername(StringUtil.coalesce(StringUtil.coalesce(properties.getProperty("user"), properties.getProperty("SSHUser")), "anonymous"));
      String authMode = properties.getProperty("SSHAuthMode");
      if (!StringUtil.equalsIgnoreCase(authMode, "None")) {
         if (StringUtil.equalsIgnoreCase(authMode, "Public_Key") && !StringUtil.isNullOrEmpty(properties.getProperty("SSHClientCert"))) {
            int certType = StringUtil.parseCertStoreType(properties.getProperty("SSHClientCertType"));
            // A result of -1 marks an unrecognized store type, which is rejected before the
            // certificate is read.
            if (certType == -1) {
               throw ExceptionBuilder.error("The {0} value '{1}' is invalid.", "SSHClientCertType", properties.getProperty("SSHClientCertType"));
            }

            String cert = properties.getProperty("SSHClientCert");
            if (StringUtil.isFilePath(cert)) {
               // The permission is demanded only when the certificate value is a file path.
               properties.getPermissions().demand("diskio", "ReadFromLocalFile");
            }

            this.addPortForward(certType, cert, StringUtil.coalesce(properties.getProperty("SSHClientCertPassword"), ""), "*");
         }

         this.setHost(StringUtil.coalesce(StringUtil.coalesce(properties.getProperty("password"), properties.getProperty("SSHPassword")), "anonymous"));
      }

      // A missing Timeout gives 60.
      this.setTimeout(StringUtil.toInt(properties.getProperty("Timeout"), 60));
      this.config("IgnoreEntries=.,..");
      this.config("FileTimeFormat=yyyy-MM-dd'T'HH:mm:ssZ");
      this.config("LogSFTPFileData=true");
      this.config("MaskSensitive=true");
      // Runs after the fixed config calls above, so these property-driven settings are applied
      // later than them.
      ConnectionInitializer.apply((ConnectionInitializer.Configurable) this, properties);
      ConnectionInitializer.apply((ConnectionInitializer.SshConfigurable) this, properties);
   }

   @Override
   public void attachListener(Object listener) {
      super.setListener((ServiceCallback) listener);
   }

   @Override
   public String resolvePath(int index) {
      return super.getPath(index);
   }

   @Override
   public String getLabel(int index) {
      // Every index gets null.
      return null;
   }

   @Override
   public String config(String setting) throws SqlException {
      try {
         // Any exception is rethrown wrapped, so callers only see the declared SqlException.
         return super.expandPath(setting);
      } catch (Exception e) {
         throw ExceptionFactory.wrap((Throwable) e);
      }
   }

   @Override
   public void loadKey(InputStream stream) {
      super.loadKey(stream);
   }

   @Override
   public void onLog(int level, String message, String logType) {
      // Without a logger, messages are dropped.
      if (this.logger != null) {
         this.logger.log(ConnectionInitializer.toLogLevel(level), Messages.SSH, message);
      }
   }

   // The server host key is accepted only when its fingerprint is the one SSHServerFingerprint gives.
   @Override
   public void onServerAuthentication(byte[] hostKey, String fingerprint, String keyAlgorithm, String certSubject, String certIssuer, String status, boolean[] accept) {
      // A missing or empty SSHServerFingerprint rejects every host key, and the comparison ignores
      // case.
      accept[0] = !StringUtil.isNullOrEmpty(this.serverFingerprint) && StringUtil.equalsIgnoreCase(this.serverFingerprint, fingerprint);
   }
}
