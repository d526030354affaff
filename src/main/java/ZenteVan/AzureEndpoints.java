package ZenteVan;

/**
 * The Azure AD (Microsoft identity platform) endpoints of an Azure environment (AzureEnvironment:
 * GLOBAL, CHINA, USGOVT, USGOVTDOD, GERMANY) and tenant, for the v1 or v2.0 endpoint version.
 */
public class AzureEndpoints
{
	/** The login host of an environment; the public cloud's for an unknown one. */
	public static String getLoginHost(String environment)
	{
		String env = environment == null ? "" : environment.trim().toUpperCase();
		if (env.equals("CHINA"))
		{
			return "https://login.chinacloudapi.cn";
		}
		if (env.startsWith("USGOVT"))
		{
			return "https://login.microsoftonline.us";
		}
		if (env.equals("GERMANY"))
		{
			return "https://login.microsoftonline.de";
		}
		return "https://login.microsoftonline.com";
	}

	/** The token endpoint: {host}/{tenant}/oauth2/token (v1) or {host}/{tenant}/oauth2/v2.0/token (version 2). */
	public static String getTokenEndpoint(String environment, String tenant, int version)
	{
		return getLoginHost(environment) + "/" + (StringUtil.isNullOrEmpty(tenant) ? "common" : tenant.trim())
				+ (version >= 2 ? "/oauth2/v2.0/token" : "/oauth2/token");
	}

	/** The authorization endpoint: {host}/{tenant}/oauth2/authorize (v1) or .../oauth2/v2.0/authorize. */
	public static String getAuthorizationEndpoint(String environment, String tenant, int version)
	{
		return getLoginHost(environment) + "/" + (StringUtil.isNullOrEmpty(tenant) ? "common" : tenant.trim())
				+ (version >= 2 ? "/oauth2/v2.0/authorize" : "/oauth2/authorize");
	}
}
