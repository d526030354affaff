package ZenteVan;

/**
 * The OAuth settings involved with working with BigQuery. This class does
 * validation on the scope.
 */
public class BigQueryOAuthSettings extends OAuthTokenProvider
{
  /*
   * The list of scopes that are allowed to be authorized against for the
   * embedded OAuth app.
   */
  private final static String[] SCOPES = 
  {
    "https://www.googleapis.com/auth/bigquery", 
    "https://www.googleapis.com/auth/drive"
  };

  /**
   * Order matters: an explicit Scope setting replaces the scope in oauthParams, normalization runs
   * next, and the default is filled in only after that.
   */
  @Override
  protected void validate()
    throws SqlException
  {
    if (!StringUtil.isNullOrEmpty(settings.get("Scope")))
      oauthParams.set("scope", settings.get("Scope"));

    SettingsHelper.normalize(oauthParams);
    if (StringUtil.isNullOrEmpty(oauthParams.get("scope")))
      oauthParams.set("scope", "https://www.googleapis.com/auth/bigquery https://www.googleapis.com/auth/drive");

    boolean useEmbeddedSecrets = StringUtil.toBoolean(oauthParams.get("IsCDataOAuth"), false);
    boolean useJwt = StringUtil.toBoolean(oauthParams.get("oauth_use_jwt"), false);
    // Only embedded secrets without JWT restrict the scope. Own apps and JWT flows may request any
    // scope.
    if (useEmbeddedSecrets && !useJwt)
    {
      // Each space-separated entry is trimmed and must appear in SCOPES. The first entry that does
      // not aborts validation.
      String[] scope = StringUtil.split(oauthParams.get("scope"), " ");
      for (String s : scope)
      {
        if (!StringUtil.contains(SCOPES, s.trim(), false))
          throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.OAUTH, "Scope " + s +
            " is not authorized for the embedded OAuth app. Please create your own app."));
      }
    }
  }

  @Override
  protected boolean configure(InsertedRow props)
    throws SqlException
  {
    SettingsHelper.prepare(props);
    return true;
  }
}
