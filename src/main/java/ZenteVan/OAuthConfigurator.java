/*
 * Copies connection settings into an OAuth configuration and fills in callback and project values.
 */
package ZenteVan;

public class OAuthConfigurator
{
	/**
	 * Reads the connection settings from the context's connection attribute, then applies client
	 * defaults. When neither a client id nor a client secret is set, it takes the callback from
	 * config, then from the connection. It falls back to a fixed local port when the callback is
	 * empty or is the bare loopback address, stores the result as state, and points callback_url
	 * to a fixed endpoint. ProjectId is required only when b is true. The access token and
	 * SimpleUploadLimit are copied only when non-empty.
	 */
	public static void configure(final ExecutionContext4 executionContext4, final InsertedRow config2, final boolean b) throws SqlException {
		final ConnectionSettings2 connectionSettings2 = (ConnectionSettings2)executionContext4.readAttribute("connection");
		ConnectionStringParser.populate(config2, connectionSettings2);
		OAuthClientDefaults.apply(connectionSettings2, config2, "efmrNBzUHTRlHhphAAhqKyo5XeUqRvzIgLCq8847ZLA1rFC7qdeCFn5/ip+t7NC1EtCl3YGHcKHgQjoMKD7OYof9FVknnL/D22EwSfPU3i3=", "Kc7+YliAmcg3rrox4/UqfTJR0rgUdqAa6WlwAl7VVNM=", null);
		final String a = connectionSettings2.get("oauthclientid");
		final String a2 = connectionSettings2.get("oauthclientsecret");
		if (StringUtil.isNullOrEmpty(a) && StringUtil.isNullOrEmpty(a2)) {
			String a3 = config2.get("CallbackUrl");
			if (StringUtil.isNullOrEmpty(a3)) {
				a3 = connectionSettings2.get("CallbackUrl");
			}
			if (StringUtil.isNullOrEmpty(a3) || StringUtil.equalsIgnoreCase("http://127.0.0.1/", a3)) {
				a3 = "http://127.0.0.1:33332";
			}
			config2.set("callback_url", "https://oauth.provider.example/oauth/");
			config2.set("state", a3);
		}
		if (!StringUtil.isNullOrEmpty(connectionSettings2.get("ProjectId"))) {
			config2.set("ProjectId", connectionSettings2.get("ProjectId"));
		}
		else if (b) {
			throw ErrorMessages2.createError("Connection property {0} is required", "ProjectId");
		}
		if (!StringUtil.isNullOrEmpty(connectionSettings2.get("oauthaccesstoken"))) {
			config2.set("oauthaccesstoken", connectionSettings2.get("oauthaccesstoken"));
		}
		if (!StringUtil.isNullOrEmpty(connectionSettings2.get("SimpleUploadLimit"))) {
			config2.set("SimpleUploadLimit", connectionSettings2.get("SimpleUploadLimit"));
		}
	}
}
