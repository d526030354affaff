/*
 * Fetches an OAuth access token from a managed-identity endpoint and stores it on the current
 * connection. Settings parsed from the command's current value are merged with defaults, and a GET
 * request is built for one of two endpoint styles chosen from environment variables. The JSON
 * reply supplies the token and its lifetime. Both values are written into the connection settings
 * under persisted keys and are also returned as the OAuthAccessToken and ExpiresIn outputs.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets an OAuth2.0 access token for AD Managed Identity for VMs (MSI).
 */
public class ManagedIdentityTokenProvider implements Command
{
  /** {@inheritDoc} */
  @Override
  public void execute(ExecutionContext4 cm) throws SqlException
  {
    //parse scope
    InsertedRow config = cm.newValue();
    StringUtil.parseProperties(cm.getCurrentValue(), config, false);
    // A pool key or verbosity supplied by the caller wins; the defaults apply only when the parsed
    // settings have no value for that key.
    if(config.getValueCount("connectionpoolkey") <= 0) //$NON-NLS-1$
    {
      config.put("connectionpoolkey", "OAuthOputils"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    ConnectionSettings2 oldSettings = (ConnectionSettings2)cm.getObject("connection"); //$NON-NLS-1$
    //set debugging
    if(config.getValueCount("verbosity") <= 0) //$NON-NLS-1$
    {
      config.put("verbosity", oldSettings.getVerbosity() + ""); //$NON-NLS-1$ $NON-NLS-2$
    }
        
    String oauthClientId = oldSettings.get("oauthclientid");
    
    UploadRequest request = new UploadRequest(config, oldSettings);
    
    String endpoint = System.getenv("MSI_ENDPOINT"); // msiEndPointEnvironmentVariableName
    String secret = System.getenv("MSI_SECRET"); // msiSecretEnvironmentVariableName
    // App-service mode needs both variables to be non-empty; otherwise the metadata address comes
    // from a system property or its default, with the token path appended.
    boolean isAppService = !(StringUtil.isEmpty(endpoint) || StringUtil.isEmpty(secret));
    String url = isAppService ? endpoint : System.getProperty(OAuthTokenProvider.AZURE_METADATA_PROPERTY, OAuthTokenProvider.AZURE_METADATA_DEFAULT) + "/metadata/identity/oauth2/token";
    List<QueryParam> parameters = new ArrayList<QueryParam>();
    parameters.add(new QueryParam("api-version", isAppService ? "2017-09-01" : "2018-02-01"));
    if(!StringUtil.isEmpty(oauthClientId))
    {
      // The client id parameter is spelled differently in the two modes and is sent only when the
      // connection defines one.
      parameters.add(new QueryParam(isAppService ? "clientid" : "client_id", oauthClientId));
    }
    String resource = config.get("Resource");
    if(!StringUtil.isEmpty(resource))
    {
      parameters.add(new QueryParam("resource", resource));
    }
    request.setUrl(url + QueryParam.toQueryString(parameters, true));
    request.setContentType("application/json");
    request.setAccept("application/json");
    if(isAppService)
    {
      // App-service mode sends the secret as a header; metadata mode sends Metadata: true instead.
      request.addHeader("Secret", secret); //$NON-NLS-1$
    }
    else
    {
      request.addHeader("Metadata", "true");
    }
    
    // the response is read whole; the transport settings come from the connection (the request's constructor)
    RequestExecution execution = new RequestExecution(request);
    
    // acquire HTTP client
    String response;
      // Get data from the endpoint
      HttpTransport transport = new HttpTransport();
      response = transport.execute(execution, "GET"); //$NON-NLS-1$
   
    JsonDocument json = new JsonDocument();
    json.setStrict(false);

    String oauthAccessToken;
    String oauthExpiresIn = "";
    try
    {
      json.parse(response);
      
      json.select("/json/access_token"); //$NON-NLS-1$
    }
    catch(Exception ex)
    {
      // Only parsing the reply and selecting access_token are wrapped into the OAuth error; the
      // later selects and date parsing are outside this try.
      throw ExceptionFactory.wrap(ex, new ErrorInfo2.Builder().setMessage("Failed to get Managed Identities OAuth Access Token").setCategory(ErrorCategory.OAUTH).setCode(196612).build());
    }
    oauthAccessToken = StringUtil.unescape(json.getValue(), true);
    oldSettings.put("_persist_oauthaccesstoken", oauthAccessToken); //$NON-NLS-1$
    
    if(isAppService)
    {
      json.select("/json/expires_on");
      // The absolute expiry is parsed with the given pattern, and its millisecond distance from
      // now is divided by 1000; an expiry 3,600,000 ms away gives "3600".
      long seconds = DateTimeValue.parse(StringUtil.unescape(json.getValue(), true), "MM/dd/yy HH:mm:ss zzzz").toDate().getTime() - System.currentTimeMillis();
      oauthExpiresIn = seconds / 1000 + "";
    }
    else
    {
      json.select("/json/expires_in"); //$NON-NLS-1$
      oauthExpiresIn = StringUtil.unescape(json.getValue(), true);
    }
    oldSettings.put("_persist_oauthexpiresin", oauthExpiresIn); //$NON-NLS-1$
    
    // return variables
    cm.setText("OAuthAccessToken", oauthAccessToken); //$NON-NLS-1$
    cm.setText("ExpiresIn", oauthExpiresIn); //$NON-NLS-1$
    
    // Flush runs last, after both outputs are set.
    cm.flush();
  }

  /** {@inheritDoc} */
  @Override
  public String getName()
  {
    return null;
  }
}
