package ZenteVan;

import java.util.function.Function;

/**
 * The OAuth client an OAuth request uses: the custom application of the connection (OAuthClientId,
 * OAuthClientSecret) when one is given, else the application embedded in the driver. The embedded
 * application's credentials come encrypted; this build cannot read them, so a request that needs
 * them asks for a custom application's (OAuthTokenProvider). The request's configuration tells
 * which is used: IsCDataOAuth (true for the embedded one), whose scopes are limited (BigQueryOAuthSettings).
 */
public class OAuthClientDefaults
{
	/**
	 * Sets the OAuth client of a request from the connection's settings.
	 *
	 * @param connection the connection's settings
	 * @param config the request's configuration
	 * @param embeddedClient the embedded application's credentials, encrypted
	 * @param embeddedKey the key they are encrypted with, encrypted
	 * @param extraParams extra OAuth parameters of the embedded application (Name=Value;...), or null
	 */
	public static void apply(ConnectionSettings2 connection, InsertedRow config, String embeddedClient, String embeddedKey, String extraParams) throws SqlException
	{
		apply(connection::get, config, embeddedClient, embeddedKey, extraParams);
	}

	/** The same, with the connection's properties read by name. */
	static void apply(Function<String, String> connection, InsertedRow config, String embeddedClient, String embeddedKey, String extraParams) throws SqlException
	{
		String clientId = connection.apply("OAuthClientId");
		if (!StringUtil.isNullOrEmpty(clientId))
		{
			config.set("OAuthClientId", clientId);
			config.set("OAuthClientSecret", StringUtil.valueOrDefault(connection.apply("OAuthClientSecret"), ""));
			config.set("IsCDataOAuth", "false");
			return;
		}
		config.set("IsCDataOAuth", String.valueOf(!StringUtil.isNullOrEmpty(embeddedClient)));
		if (!StringUtil.isNullOrEmpty(extraParams))
		{
			PropertyParser parser = new PropertyParser(extraParams);
			for (PropertyEntry e = parser.next(); e != null; e = parser.next())
			{
				if (config.getValueCount("OAuthParam:" + e.name) == 0)
				{
					config.set("OAuthParam:" + e.name, e.value);
				}
			}
		}
	}
}
