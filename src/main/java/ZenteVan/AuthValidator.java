package ZenteVan;

/**
 * Checks of the authentication settings of a connection: which scheme is in use, the values it
 * requires, and the Microsoft Graph address of an Azure environment.
 */
public class AuthValidator
{
	/**
	 * Whether a scheme is the one to authenticate with: the one named by AuthScheme when a known
	 * scheme is named, else the first whose value is given.
	 *
	 * @param schemeSpecified whether AuthScheme names one of the known schemes
	 * @param scheme the scheme asked about
	 * @param authScheme the AuthScheme setting
	 * @param value the value the scheme authenticates with
	 */
	public static boolean isAuthSelected(boolean schemeSpecified, String scheme, String authScheme, String value)
	{
		if (schemeSpecified)
		{
			return StringUtil.equalsIgnoreCase(scheme, authScheme);
		}
		return !StringUtil.isEmpty(value);
	}

	/** Throws when a setting the selected scheme needs has no value. */
	public static void requireValue(String value, String name) throws SqlException
	{
		if (StringUtil.isEmpty(value))
		{
			throw ExceptionBuilder.configError(name + " is required for the selected AuthScheme.");
		}
	}

	/**
	 * The Microsoft Graph address (with its closing '/') of an Azure environment (AzureEnvironment:
	 * GLOBAL, CHINA, USGOVT, USGOVTDOD, GERMANY); the public cloud's for an unknown one.
	 */
	public static String resolveEnvironmentUrl(String environment)
	{
		String env = environment == null ? "" : environment.trim().toUpperCase();
		if (env.equals("CHINA"))
		{
			return "https://microsoftgraph.chinacloudapi.cn/";
		}
		if (env.equals("USGOVTDOD"))
		{
			return "https://dod-graph.microsoft.us/";
		}
		if (env.startsWith("USGOVT"))
		{
			return "https://graph.microsoft.us/";
		}
		if (env.equals("GERMANY"))
		{
			return "https://graph.microsoft.de/";
		}
		return "https://graph.microsoft.com/";
	}
}
