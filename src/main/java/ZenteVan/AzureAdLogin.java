package ZenteVan;

import java.security.PrivateKey;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A login at Azure AD (the Microsoft identity platform) for a resource: the authorization URL of
 * the authorization code grant, and the token request of the grants AzureAuthenticator sets up
 * (code, refresh, client credentials with a secret or a certificate's signed JWT assertion,
 * password, SAML bearer assertion), at the token endpoint of the AzureEnvironment and AzureTenant.
 */
public class AzureAdLogin
{
	/** The connection property naming the Azure AD tenant. */
	public static final String AZURE_TENANT = "AzureTenant";

	/** The application's client id and secret (set by the caller; the request's own win). */
	public String clientId;
	public String clientSecret;

	/** True when the embedded application's callback is used. */
	public boolean useCallback;

	/** The callback of the embedded application, which hands the code on to the local callback given as state. */
	static final String EMBEDDED_CALLBACK = "https://oauth.provider.example/oauth/";

	private final String resource;
	private String tenant = "";
	private String environment = "GLOBAL";
	private String callbackUrl = "";
	private String certType = "";
	private String cert = "";
	private String certPassword = "";

	/**
	 * @param resource the resource (v1) or scope base (v2.0) the token is for
	 * @param args     the request's arguments (the same the requests are given)
	 */
	public AzureAdLogin(String resource, InsertedRow args)
	{
		this.resource = resource == null ? "" : resource;
	}

	/** Takes the tenant, environment, callback URL and JWT certificate of the connection. */
	public void applySettings(Settings settings)
	{
		tenant = StringUtil.valueOrDefault(settings.getValue(AZURE_TENANT), "");
		environment = StringUtil.valueOrDefault(settings.getValue("AzureEnvironment"), "GLOBAL");
		callbackUrl = StringUtil.valueOrDefault(settings.getValue("CallbackURL"), "");
		certType = StringUtil.valueOrDefault(settings.getValue("OAuthJWTCertType"), "");
		cert = StringUtil.valueOrDefault(settings.getValue("OAuthJWTCert"), "");
		certPassword = StringUtil.valueOrDefault(settings.getValue("OAuthJWTCertPassword"), "");
	}

	private int version(InsertedRow reqArgs)
	{
		return StringUtil.equalsIgnoreCase(reqArgs.get("OAuthEndpointVersion"), "2.0") ? 2 : 1;
	}

	private String callback(InsertedRow reqArgs)
	{
		return useCallback ? EMBEDDED_CALLBACK : StringUtil.valueOrDefault(reqArgs.get("CallbackURL"),
				StringUtil.valueOrDefault(callbackUrl, OAuthTokenProvider.DEFAULT_CALLBACK_URL));
	}

	private String client(InsertedRow reqArgs)
	{
		return StringUtil.valueOrDefault(reqArgs.get("oauthclientid"), StringUtil.valueOrDefault(clientId, ""));
	}

	/**
	 * Begins the authorization code grant: answers the URL where the user grants it (URL), the
	 * token being got later with the code the callback receives.
	 */
	public void beginAuthorization(ExecutionContext4 context, InsertedRow reqArgs) throws SqlException
	{
		Map<String, String> query = new LinkedHashMap<String, String>();
		query.put("client_id", client(reqArgs));
		query.put("response_type", "code");
		query.put("redirect_uri", callback(reqArgs));
		if (version(reqArgs) >= 2)
		{
			query.put("scope", StringUtil.valueOrDefault(reqArgs.get("scope"), resource + "/.default offline_access"));
		}
		else
		{
			query.put("resource", resource);
		}
		if (!StringUtil.isNullOrEmpty(reqArgs.get("param:prompt")))
		{
			query.put("prompt", reqArgs.get("param:prompt"));
		}
		if (useCallback)
		{
			query.put("state", StringUtil.valueOrDefault(reqArgs.get("CallbackURL"), StringUtil.valueOrDefault(callbackUrl, OAuthTokenProvider.DEFAULT_CALLBACK_URL)));
		}
		else if (!StringUtil.isNullOrEmpty(reqArgs.get("State")))
		{
			query.put("state", reqArgs.get("State"));
		}
		context.setText("URL", AzureEndpoints.getAuthorizationEndpoint(environment, tenant, version(reqArgs)) + "?" + OAuthClient.formEncode(query));
		context.flush();
	}

	/**
	 * Requests the token of the request's grant (GrantType: CODE with the verifier, REFRESH, CLIENT,
	 * PASSWORD, SAML_1 with the encoded assertion as verifier); with the jwt_* arguments the client
	 * authenticates with a JWT assertion signed with the OAuthJWTCert key.
	 *
	 * @return one row: OAuthAccessToken, OAuthRefreshToken and ExpiresIn
	 */
	public InsertedRow[] requestToken(ExecutionContext4 context, InsertedRow reqArgs) throws SqlException
	{
		OAuthRequestParams request = OAuthRequestParams.create(reqArgs, null);
		request.getParams().remove("prompt");
		request.setTokenUrl(AzureEndpoints.getTokenEndpoint(environment, tenant, version(reqArgs)));
		request.setClientId(client(reqArgs));
		request.setClientSecret(StringUtil.valueOrDefault(reqArgs.get("oauthclientsecret"), StringUtil.valueOrDefault(clientSecret, "")));
		request.setGrantType(StringUtil.valueOrDefault(reqArgs.get("GrantType"), "CODE"));
		request.setCallbackUrl(callback(reqArgs));
		if (version(reqArgs) >= 2)
		{
			if (!request.getParams().containsKey("scope"))
			{
				request.getParams().put("scope", resource + "/.default");
			}
		}
		else
		{
			request.getParams().put("resource", resource);
		}
		if (!StringUtil.isNullOrEmpty(reqArgs.get("jwt_issuer")))
		{
			request.getParams().put(StringUtil.valueOrDefault(reqArgs.get("jwt_assertion_name"), "client_assertion"), clientAssertion(reqArgs));
			request.setClientSecret("");
		}
		OAuthClient.fetchOAuth2Token(request, context, true);

		InsertedRow row = context.newValue();
		row.set("OAuthAccessToken", request.getAccessToken());
		row.set("OAuthRefreshToken", request.getRefreshToken());
		row.set("ExpiresIn", StringUtil.valueOrDefault((String) request.getResponseValues().get("expires_in"), ""));
		return new InsertedRow[] { row };
	}

	/** The client's JWT assertion: the jwt_* arguments' header parameters and claims, signed with the certificate's key. */
	private String clientAssertion(InsertedRow reqArgs) throws SqlException
	{
		long now = System.currentTimeMillis() / 1000;
		String algorithm = StringUtil.valueOrDefault(reqArgs.get("jwt_signature_algorithm"), "RS256");
		JsonObjectWriter header = new JsonObjectWriter(this, this);
		header.beginObject();
		header.writeParam("alg", algorithm, JsonObjectWriter.STRING);
		header.writeParam("typ", "JWT", JsonObjectWriter.STRING);
		for (int i = 0; i < reqArgs.getValueCount("jwt_extraHeaderParams"); i++)
		{
			header.writeParam(reqArgs.getValueAt("jwt_extraHeaderParams", i), reqArgs.getValueAt("jwt_extraHeaderParamsValue", i), JsonObjectWriter.STRING);
		}
		header.endObject();
		JsonObjectWriter claims = new JsonObjectWriter(this, this);
		claims.beginObject();
		claims.writeParam("aud", reqArgs.get("jwt_audience"), JsonObjectWriter.STRING);
		claims.writeParam("iss", reqArgs.get("jwt_issuer"), JsonObjectWriter.STRING);
		claims.writeParam("exp", StringUtil.valueOrDefault(reqArgs.get("OAuthJWTExpiration"), String.valueOf(now + 3600)), JsonObjectWriter.RAW);
		claims.writeParam("iat", StringUtil.valueOrDefault(reqArgs.get("OAuthJWTIssuedAt"), String.valueOf(now)), JsonObjectWriter.RAW);
		for (int i = 0; i < reqArgs.getValueCount("jwt_extraClaimParams"); i++)
		{
			String name = reqArgs.getValueAt("jwt_extraClaimParams", i);
			String value = reqArgs.getValueAt("jwt_extraClaimParamsValue", i);
			claims.writeParam(name, value, "nbf".equals(name) ? JsonObjectWriter.RAW : JsonObjectWriter.STRING);
		}
		claims.endObject();
		PrivateKey key = OAuthClient.readSigningKey(certType, cert, certPassword);
		return OAuthClient.createJwt(header.getText(), claims.getText(), key, algorithm);
	}
}
