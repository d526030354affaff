package ZenteVan;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * One OAuth token request (OAuthClient.fetchOAuth2Token / fetchOAuth1Token): the client, the
 * grant and what it is given (verifier, refresh token, user, assertion), the token URL, the extra
 * parameters sent with it, and what the token endpoint answered (the tokens and the response values).
 */
public class OAuthRequestParams
{
	private String version = "1.0";
	private String clientId = "";
	private String clientSecret = "";
	private String accessToken = "";
	private String accessTokenSecret = "";
	private String refreshToken = "";
	private String tokenUrl = "";
	private String callbackUrl = "";
	private String grantType = "CODE";
	private String user = "";
	private String password = "";
	private String verifier = "";
	private String assertion = "";
	private String signMethod = "HMAC-SHA1";
	private boolean usePkce;
	private String pkceVerifier = "";
	private int timeout = 60;
	private final Set<String> options = new HashSet<String>();
	private Hashtable params = new Hashtable();
	private final Hashtable responseValues = new Hashtable();
	private InsertedRow config;

	/**
	 * The request described by a configuration (the names the OAuth settings are kept under:
	 * OAuthClientId, OAuthAccessTokenUrl, GrantType, Verifier...), with the extra parameters given.
	 */
	public static OAuthRequestParams create(InsertedRow config, Hashtable extraParams)
	{
		OAuthRequestParams p = new OAuthRequestParams();
		p.config = config;
		p.version = StringUtil.valueOrDefault(config.get("OAuthVersion"), "1.0");
		p.clientId = value(config, "OAuthClientId");
		p.clientSecret = value(config, "OAuthClientSecret");
		p.accessToken = value(config, "OAuthAccessToken");
		p.accessTokenSecret = value(config, "OAuthAccessTokenSecret");
		p.refreshToken = value(config, "OAuthRefreshToken");
		p.tokenUrl = value(config, "OAuthAccessTokenUrl");
		p.callbackUrl = value(config, "CallbackUrl");
		p.grantType = StringUtil.valueOrDefault(config.get("GrantType"), "CODE").toUpperCase();
		p.user = value(config, "user");
		p.password = value(config, "password");
		p.verifier = StringUtil.valueOrDefault(config.get("Verifier"), value(config, "OAuthVerifier"));
		p.assertion = value(config, "Assertion");
		p.signMethod = StringUtil.valueOrDefault(config.get("SignMethod"), "HMAC-SHA1");
		p.pkceVerifier = value(config, "PKCEVerifier");
		p.usePkce = StringUtil.parseBoolean(config.get("UsePKCE"), false);
		p.timeout = StringUtil.toInt(config.get("timeout"), 60);
		String other = config.get("otheroptions");
		if (!StringUtil.isNullOrEmpty(other))
		{
			for (String o : StringUtil.split(other, ","))
			{
				if (o.trim().length() > 0)
				{
					p.options.add(o.trim().toLowerCase());
				}
			}
		}
		if (extraParams != null)
		{
			p.params.putAll(extraParams);
		}
		String[] names = config.findKeys("param:*");
		for (int i = 0; i < names.length; i++)
		{
			String v = config.get(names[i]);
			if (v != null)
			{
				p.params.put(names[i].substring("param:".length()), v);
			}
		}
		return p;
	}

	/** The request described by a configuration, its extra parameters being its OAuthParam:* values. */
	public static OAuthRequestParams createDefault(InsertedRow config)
	{
		return create(config, StringUtil.getParamsByPrefix(config, "OAuthParam:*"));
	}

	private static String value(InsertedRow config, String name)
	{
		String v = config.get(name);
		return v == null ? "" : v;
	}

	/** Takes the inputs of the operation that the request does not have yet (Verifier, CallbackURL, Scope, State). */
	public void loadFrom(ExecutionContext4 context) throws SqlException
	{
		if (StringUtil.isNullOrEmpty(verifier) && !StringUtil.isNullOrEmpty(context.getText("Verifier")))
		{
			verifier = context.getText("Verifier");
		}
		if (StringUtil.isNullOrEmpty(callbackUrl) && !StringUtil.isNullOrEmpty(context.getText("CallbackURL")))
		{
			callbackUrl = context.getText("CallbackURL");
		}
		if (!params.containsKey("scope") && !StringUtil.isNullOrEmpty(context.getText("Scope")))
		{
			params.put("scope", context.getText("Scope"));
		}
		if (!params.containsKey("state") && !StringUtil.isNullOrEmpty(context.getText("State")))
		{
			params.put("state", context.getText("State"));
		}
	}

	/** The configuration the request was made from. */
	public InsertedRow getConfig()
	{
		return config;
	}

	public boolean isOAuth2()
	{
		return "2.0".equals(version.trim());
	}

	public String getClientId()
	{
		return clientId;
	}

	public void setClientId(String clientId)
	{
		this.clientId = clientId == null ? "" : clientId;
	}

	public String getClientSecret()
	{
		return clientSecret;
	}

	public void setClientSecret(String clientSecret)
	{
		this.clientSecret = clientSecret == null ? "" : clientSecret;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken == null ? "" : accessToken;
	}

	public String getAccessTokenSecret()
	{
		return accessTokenSecret;
	}

	public void setAccessTokenSecret(String accessTokenSecret)
	{
		this.accessTokenSecret = accessTokenSecret == null ? "" : accessTokenSecret;
	}

	public String getRefreshToken()
	{
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken)
	{
		this.refreshToken = refreshToken == null ? "" : refreshToken;
	}

	public String getTokenUrl()
	{
		return tokenUrl;
	}

	public void setTokenUrl(String tokenUrl)
	{
		this.tokenUrl = tokenUrl == null ? "" : tokenUrl;
	}

	public String getCallbackUrl()
	{
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl)
	{
		this.callbackUrl = callbackUrl == null ? "" : callbackUrl;
	}

	/** CODE, REFRESH, CLIENT, PASSWORD, SAML_1 or JWT. */
	public String getGrantType()
	{
		return grantType;
	}

	public void setGrantType(String grantType)
	{
		this.grantType = grantType == null ? "CODE" : grantType.toUpperCase();
	}

	public String getUser()
	{
		return user;
	}

	public String getPassword()
	{
		return password;
	}

	/** The authorization code (OAuth 2.0) or the OAuth 1.0 verifier. */
	public String getVerifier()
	{
		return verifier;
	}

	public void setVerifier(String verifier)
	{
		this.verifier = verifier == null ? "" : verifier;
	}

	/** The assertion of a JWT grant. */
	public String getAssertion()
	{
		return assertion;
	}

	public void setAssertion(String assertion)
	{
		this.assertion = assertion == null ? "" : assertion;
	}

	/** HMAC-SHA1, HMAC-SHA256, RSA-SHA1 or PLAINTEXT (OAuth 1.0). */
	public String getSignMethod()
	{
		return signMethod;
	}

	public boolean isUsePkce()
	{
		return usePkce;
	}

	public void setUsePkce(boolean usePkce)
	{
		this.usePkce = usePkce;
	}

	public String getPkceVerifier()
	{
		return pkceVerifier;
	}

	public void setPkceVerifier(String pkceVerifier)
	{
		this.pkceVerifier = pkceVerifier == null ? "" : pkceVerifier;
	}

	/** The seconds a token request may take. */
	public int getTimeout()
	{
		return timeout;
	}

	/** Turns an option on (e.g. useBasicAuthToGetToken: the client authenticates with HTTP Basic). */
	public void setOption(String option)
	{
		options.add(option.toLowerCase());
	}

	public boolean hasOption(String option)
	{
		return options.contains(option.toLowerCase());
	}

	/** The extra parameters sent with the request, by name. */
	public Hashtable getParams()
	{
		return params;
	}

	public void setParams(Hashtable params)
	{
		this.params = params == null ? new Hashtable() : params;
	}

	/** The values the token endpoint answered (access_token, expires_in, refresh_token...), by name. */
	public Hashtable getResponseValues()
	{
		return responseValues;
	}
}
