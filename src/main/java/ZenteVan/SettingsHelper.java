package ZenteVan;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Preparations of the settings of an OAuth operation (OAuthTokenProvider).
 */
public class SettingsHelper
{
	/**
	 * Makes the OAuth parameters' scope one space-separated list of distinct scopes (the scopes
	 * may be given separated by spaces or commas).
	 */
	public static void normalize(InsertedRow oauthParams) throws SqlException
	{
		String scope = oauthParams.get("scope");
		if (scope == null)
		{
			return;
		}
		Set<String> scopes = new LinkedHashSet<String>();
		for (String s : scope.split("[\\s,]+"))
		{
			if (s.length() > 0)
			{
				scopes.add(s);
			}
		}
		oauthParams.set("scope", String.join(" ", scopes));
	}

	/**
	 * Makes OAuthSettingsLocation a path of this machine: %APPDATA% stands for the APPDATA folder
	 * (the user's home where there is none) and '\' for the path separator of this system.
	 */
	public static void prepare(InsertedRow props) throws SqlException
	{
		String location = props.get("OAuthSettingsLocation");
		if (StringUtil.isNullOrEmpty(location) || location.startsWith("memory://"))
		{
			return;
		}
		String appData = System.getenv("APPDATA");
		if (StringUtil.isNullOrEmpty(appData))
		{
			appData = System.getProperty("user.home");
		}
		String path = location.replace("%APPDATA%", appData);
		if (File.separatorChar != '\\')
		{
			path = path.replace('\\', File.separatorChar);
		}
		props.set("OAuthSettingsLocation", path);
	}
}
