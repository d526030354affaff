/*
 * Plain holder of connection settings as public fields, with defaults set by the constructor and a
 * mode chosen from five integer constants.
 */
package ZenteVan;

public final class ConnectionOptions {
  public boolean enabled;
  public String[] includePatterns;
  public boolean logEnabled;
  public boolean strictMode;
  public boolean verbose;
  public String[] excludePatterns;
  public boolean useSsl;
  public boolean useCompression;
  public boolean allowRetry;
  public String[] hosts;
  public String host;
  public String projectId;
  public String datasetId;
  public String userName;
  public String password;
  public String[] roles;
  public boolean readOnly;
  public String[] schemas;
  public boolean autoCommit;
  public boolean useCache;
  /**
   * Mode values run from 0 through 4, and mode starts at MODE_DEFAULT.
   */
  public static int MODE_DEFAULT = 0x0;
  public static int MODE_STRICT = 0x1;
  public static int MODE_LENIENT = 0x2;
  public static int MODE_LEGACY = 0x3;
  public static int MODE_NONE = 0x4;
  public int mode;
  public boolean traceEnabled;
  public boolean failFast;
  public boolean sendHeartbeat;
  

  /**
   * Most flags start false and most strings and arrays start null, but enabled, logEnabled and
   * sendHeartbeat start true; expandCatalogSchemas is not set here and keeps the Java default of
   * false.
   */
  public ConnectionOptions()
  {
      this.enabled = true;
      this.includePatterns = null;
      this.strictMode = false;
      this.verbose = false;
      // It is empty rather than null, so iterating the default needs no null check.
      this.excludePatterns = new String[0];
      this.useSsl = false;
      this.useCompression = false;
      this.allowRetry = false;
      this.hosts = null;
      this.host = null;
      this.projectId = null;
      this.datasetId = null;
      this.userName = null;
      this.password = null;
      this.roles = null;
      this.readOnly = false;
      this.schemas = null;
      this.autoCommit = false;
      this.useCache = false;
      this.mode = MODE_DEFAULT;
      this.traceEnabled = false;
      this.failFast = false;
      this.sendHeartbeat = true;
      this.logEnabled = true;
  }

  /** List the tables of every schema of the catalog when no schema is given. */
  public boolean expandCatalogSchemas;
}
