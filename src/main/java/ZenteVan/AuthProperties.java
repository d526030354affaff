/*
 * Fills a settings row from connection properties, then applies one of two pairs of encoded OAuth
 * client values, choosing by a boolean app flag in the settings; when that flag is true it also
 * turns on a callback setting.
 */
package ZenteVan;

public class AuthProperties
{
	public static void configureAuth(TableMetadataSource properties, InsertedRow settings) throws SqlException
	{
		ConnectionStringParser.populate(settings, (ConnectionSettings2) properties);

		if (StringUtil.toBoolean(settings.get("IsCDataApp"), false))
		{
			settings.set("UseCDataCallback", "true");
			OAuthClientDefaults.apply(properties::quoteIdentifier, settings, "Ojq3DuCe6yW9U/LtA4D3oT5jv9WrxuyJ6oHALCQiB3bmLUrdXgNE/fA1pdX6b79EBwAq5FPQvKViZroYRZ8GCai9LLmstL/L04XqVsOG9a1=", "HJjbO2iTB9vMQ4BaZNsjZ5ezYI56braN9TMBbC0MBt8=", null);
		}
		else
		{
			OAuthClientDefaults.apply(properties::quoteIdentifier, settings, "CKFyEdvq1Yo/9XhXNH7+SfTcDZK+2SyQzGQZh65bQv//004IMiz9ArfEi17bvRwCSeVz1VOBsSZdMjnGCZ5WXqs5BGqkpM/U45YpAvLF5s4=", "kcqxgrKS8HemV8Kw7VtLI7fm0txWllyr0X60TB/tH+Q=", null);
		}
	}
}
