/*
 * Builds a connection string by starting from a table of default settings and overlaying the
 * caller's own settings. Every key is stored in lower case, so a caller key that differs only in
 * case replaces the default. Only entries with a non-empty value are written out, as key=value
 * pairs joined by semicolons.
 */
package ZenteVan;

public class ConnectionPropertyBuilder
{

  /**
   * Example: if DriverInfo.parseConnectionString returns {ProjectId: "p1", Timeout: "60"}, then
   * projectid becomes p1 and timeout becomes 60 in place of 300, and both are written next to the
   * other non-empty defaults. A caller value of "" removes that key from the output.
   */
  public static String buildConnectionString(String connectionDetails) throws Exception
{
    StringBuilder sb = new StringBuilder();
    // A Hashtable enumerates keys in no set order, so the order of pairs in the result does not
    // follow the order of the put calls.
    java.util.Hashtable<String, String> properties = new java.util.Hashtable<String, String>();
    // Default values follow. Entries set to "" only reserve a key and are never written unless the
    // caller gives a value.
    properties.put("AllowAggregateParameters".toLowerCase(), "false");
    properties.put("AllowedTableTypes".toLowerCase(), "TABLE,EXTERNAL,VIEW,MATERIALIZED_VIEW");
    properties.put("AllowLargeResultSets".toLowerCase(), "false");
    properties.put("ApplicationName".toLowerCase(), "");
    properties.put("AuditLimit".toLowerCase(), "1000");
    properties.put("AuditMode".toLowerCase(), "");
    // Authentication defaults: OAuth is the scheme, and every token, secret and certificate entry
    // starts empty.
    properties.put("AuthScheme".toLowerCase(), "OAuth");
    properties.put("AutoCache".toLowerCase(), "false");
    properties.put("AWSWorkloadIdentityConfig".toLowerCase(), "");
    properties.put("AzureWorkloadIdentityConfig".toLowerCase(), "");
    properties.put("BigQueryOptions".toLowerCase(), "");
    properties.put("BillingProjectId".toLowerCase(), "");
    properties.put("BrowsableCatalogs".toLowerCase(), "");
    properties.put("BrowsableSchemas".toLowerCase(), "");
    properties.put("CacheConnection".toLowerCase(), "");
    properties.put("CacheDriver".toLowerCase(), "");
    // Path defaults keep the %APPDATA% text as is, with no variable expansion in this method.
    properties.put("CacheLocation".toLowerCase(), "%APPDATA%\\ExampleCorp\\GoogleBigQuery Data Provider");
    properties.put("CacheMetadata".toLowerCase(), "false");
    properties.put("CacheTolerance".toLowerCase(), "600");
    properties.put("CallbackURL".toLowerCase(), "");
    properties.put("ConnectionLifeTime".toLowerCase(), "0");
    properties.put("ConnectOnOpen".toLowerCase(), "false");
    properties.put("DatasetId".toLowerCase(), "");
    properties.put("DelegatedServiceAccounts".toLowerCase(), "");
    properties.put("DestinationTable".toLowerCase(), "");
    properties.put("EmptyArraysAsNull".toLowerCase(), "true");
    // Firewall defaults: only type NONE and port 0 are non-empty, so these two are always written
    // unless overridden.
    properties.put("FirewallPassword".toLowerCase(), "");
    properties.put("FirewallPort".toLowerCase(), "0");
    properties.put("FirewallServer".toLowerCase(), "");
    properties.put("FirewallType".toLowerCase(), "NONE");
    properties.put("FirewallUser".toLowerCase(), "");
    properties.put("FlattenObjects".toLowerCase(), "true");
    properties.put("GCSBucket".toLowerCase(), "");
    properties.put("GCSBucketFolder".toLowerCase(), "");
    properties.put("GenerateSchemaFiles".toLowerCase(), "Never");
    properties.put("HidePartitionColumns".toLowerCase(), "false");
    properties.put("InitiateOAuth".toLowerCase(), "OFF");
    properties.put("InsertMode".toLowerCase(), "Streaming");
    properties.put("Location".toLowerCase(), "%APPDATA%\\ExampleCorp\\GoogleBigQuery Data Provider\\Schema");
    properties.put("Logfile".toLowerCase(), "");
    properties.put("LogModules".toLowerCase(), "");
    properties.put("MaximumBillingTier".toLowerCase(), "");
    properties.put("MaximumBytesBilled".toLowerCase(), "");
    // The -1, 100MB and other numeric defaults are plain strings, passed through unchecked and
    // unconverted.
    properties.put("MaxLogFileCount".toLowerCase(), "-1");
    properties.put("MaxLogFileSize".toLowerCase(), "100MB");
    properties.put("MaxRows".toLowerCase(), "-1");
    properties.put("OAuthAccessToken".toLowerCase(), "");
    properties.put("OAuthClientId".toLowerCase(), "");
    properties.put("OAuthClientSecret".toLowerCase(), "");
    properties.put("OAuthExpiresIn".toLowerCase(), "");
    properties.put("OAuthJWTCert".toLowerCase(), "");
    properties.put("OAuthJWTCertPassword".toLowerCase(), "");
    properties.put("OAuthJWTCertSubject".toLowerCase(), "*");
    properties.put("OAuthJWTCertType".toLowerCase(), "GOOGLEJSON");
    properties.put("OAuthJWTIssuer".toLowerCase(), "");
    properties.put("OAuthJWTSubject".toLowerCase(), "");
    properties.put("OAuthRefreshToken".toLowerCase(), "");
    properties.put("OAuthSettingsLocation".toLowerCase(), "%APPDATA%\\ExampleCorp\\GoogleBigQuery Data Provider\\OAuthSettings.txt");
    properties.put("OAuthTokenTimestamp".toLowerCase(), "");
    properties.put("OAuthVerifier".toLowerCase(), "");
    properties.put("Offline".toLowerCase(), "false");
    properties.put("Other".toLowerCase(), "");
    properties.put("PageSize".toLowerCase(), "100000");
    properties.put("PassthroughParameters".toLowerCase(), "false");
    properties.put("PollingInterval".toLowerCase(), "1");
    // Pool settings get written even though UseConnectionPooling is False, since their values are
    // non-empty.
    properties.put("PoolIdleTimeout".toLowerCase(), "60");
    properties.put("PoolMaxSize".toLowerCase(), "100");
    properties.put("PoolMinSize".toLowerCase(), "1");
    properties.put("PoolWaitTime".toLowerCase(), "60");
    properties.put("PrimaryKeyIdentifiers".toLowerCase(), "");
    properties.put("PrivateEndpointNameAccessTokenUrl".toLowerCase(), "");
    properties.put("PrivateEndpointNameAuthUrl".toLowerCase(), "");
    properties.put("PrivateEndpointNameBigQuery".toLowerCase(), "");
    properties.put("PrivateEndpointNameCloudStorage".toLowerCase(), "");
    properties.put("PrivateEndpointNameStorage".toLowerCase(), "");
    properties.put("PrivateEndpointNameSts".toLowerCase(), "");
    properties.put("ProjectId".toLowerCase(), "");
    // Proxy defaults. Boolean-like values such as False and false keep the casing given here.
    properties.put("ProxyAuthScheme".toLowerCase(), "BASIC");
    properties.put("ProxyAutoDetect".toLowerCase(), "False");
    properties.put("ProxyExceptions".toLowerCase(), "");
    properties.put("ProxyPassword".toLowerCase(), "");
    properties.put("ProxyPort".toLowerCase(), "80");
    properties.put("ProxyServer".toLowerCase(), "");
    properties.put("ProxySSLType".toLowerCase(), "AUTO");
    properties.put("ProxyUser".toLowerCase(), "");
    properties.put("PseudoColumns".toLowerCase(), "");
    properties.put("QueryPassthrough".toLowerCase(), "false");
    properties.put("Readonly".toLowerCase(), "false");
    properties.put("RefreshViewSchemas".toLowerCase(), "true");
    properties.put("RequestingServiceAccount".toLowerCase(), "");
    properties.put("RTK".toLowerCase(), "");
    properties.put("Scope".toLowerCase(), "");
    properties.put("ShowTableDescriptions".toLowerCase(), "False");
    properties.put("SSLServerCert".toLowerCase(), "");
    properties.put("StoragePageSize".toLowerCase(), "10000");
    properties.put("StorageThreshold".toLowerCase(), "100000");
    properties.put("StorageTimeout".toLowerCase(), "300");
    properties.put("SupportCaseSensitiveTables".toLowerCase(), "false");
    properties.put("Tables".toLowerCase(), "");
    properties.put("TableSamplePercent".toLowerCase(), "");
    properties.put("TempTableDataset".toLowerCase(), "_ExampleCorpTempTableDataset");
    properties.put("Timeout".toLowerCase(), "300");
    properties.put("UseArrowFormat".toLowerCase(), "false");
    properties.put("UseConnectionPooling".toLowerCase(), "False");
    properties.put("UseLegacySQL".toLowerCase(), "False");
    properties.put("UseQueryCache".toLowerCase(), "True");
    properties.put("UserDefinedViews".toLowerCase(), "");
    properties.put("UseStorageAPI".toLowerCase(), "true");
    properties.put("Verbosity".toLowerCase(), "1");
    properties.put("Views".toLowerCase(), "");
    properties.put("WaitForBatchResults".toLowerCase(), "true");
    properties.put("WorkloadPoolId".toLowerCase(), "");
    properties.put("WorkloadProjectId".toLowerCase(), "");
    properties.put("WorkloadProviderId".toLowerCase(), "");
    // Caller settings are applied last, so they win over any default with the same lower-cased
    // key.
    java.util.Hashtable<String, String> additional = DriverInfo.parseConnectionString(connectionDetails);
    java.util.Enumeration<String> keys = additional.keys();
    while( keys.hasMoreElements() )
    {
      String key = keys.nextElement();
      String val = additional.get(key);
      // Keys are lower-cased but values are copied unchanged.
      properties.put(key.toLowerCase(), val);
    }
    java.util.Enumeration<String> enu = properties.keys();
    while( enu.hasMoreElements() )
    {
      String key = enu.nextElement();
      String val = properties.get(key);
      // Empty values are skipped, which keeps unset defaults out of the output.
      if( null != val && 0 != val.length() )
      {
        // A semicolon goes before every pair except the first, so there is none at the start or
        // end.
        if( sb.length() > 0 )
        {
          sb.append(";");
        }
        // Values are added as is, with no quoting or escaping.
        sb.append(key).append("=").append(val);
      }
    }
    return sb.toString();
  }

}
