package ZenteVan;

/**
 * The log categories of the driver: the names a logger filters its messages by (LogModules).
 */
public final class Messages
{
   public static final String AUTH = "Auth";
   public static final String EXECUTION = "Execution";
   public static final String FUNCTIONS = "Functions";
   public static final String PROTOCOL = "Protocol";
   public static final String QUERY_IGNORED = "QueryIgnored";
   public static final String RESUME_QUERY = "ResumeQuery";
   public static final String RETRY_ATTEMPT = "Retry";
   public static final String SCHEMA_REFRESH = "Schema";
   public static final String COMPONENT_ID = "Download";
   public static final String SSH = "SSH";
   public static final String SSL = "SSL";

   private static final String[] NAMES = { AUTH, EXECUTION, FUNCTIONS, PROTOCOL, QUERY_IGNORED, RESUME_QUERY,
         RETRY_ATTEMPT, SCHEMA_REFRESH, COMPONENT_ID, SSH, SSL };

   private Messages()
   {
   }

   /** All category names, the default set a logger logs. */
   public static String[] categoryNames()
   {
      return NAMES.clone();
   }
}
