package ZenteVan;

import java.util.Map;

/**
 * Gets the SAML assertion of a federated Azure AD user from the user's identity provider (AD FS)
 * by WS-Trust: the user's realm, asked of Azure AD, names the identity provider's username/password
 * endpoint, which answers a RequestSecurityToken with the assertion (used for the SAML_1 grant).
 */
public class WsTrustClient
{
	/**
	 * The SAML assertion (its XML) of the user and password of the arguments.
	 *
	 * @param userArgs    the arguments holding user and password
	 * @param requestArgs the arguments of the request (WSTrustURL names the identity provider's
	 *                    endpoint, skipping the realm discovery)
	 * @param props       the connection's properties (AzureEnvironment)
	 */
	public static String getAssertion(InsertedRow userArgs, InsertedRow requestArgs, TableMetadataSource props) throws SqlException
	{
		String user = StringUtil.valueOrDefault(userArgs.get("user"), "");
		String password = StringUtil.valueOrDefault(userArgs.get("password"), "");
		if (user.length() == 0)
		{
			throw SsoErrors.create(196611, "A user is required to get a WS-Trust assertion.");
		}
		String endpoint = requestArgs.get("WSTrustURL");
		if (StringUtil.isNullOrEmpty(endpoint))
		{
			UploadRequest realm = new UploadRequest();
			realm.setUrl(AzureEndpoints.getLoginHost(props.quoteIdentifier("AzureEnvironment")) + "/common/userrealm/"
					+ StringUtil.urlEncode(user) + "?api-version=1.0");
			realm.setAccept("application/json");
			Map<String, String> answer = OAuthClient.send(realm, "GET");
			if (!StringUtil.equalsIgnoreCase(answer.get("account_type"), "Federated"))
			{
				throw SsoErrors.create(327685, "The user {0} is not a federated user (account type {1}).", user, answer.get("account_type"));
			}
			endpoint = answer.get("federation_active_auth_url");
			if (StringUtil.isNullOrEmpty(endpoint))
			{
				throw SsoErrors.create(327685, "Azure AD names no WS-Trust endpoint for the user {0}.", user);
			}
		}
		String[] times = timestamps();
		String body = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\""
				+ " xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\"><s:Header>"
				+ "<a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue</a:Action>"
				+ "<a:MessageID>urn:uuid:" + StringUtil.newGuid() + "</a:MessageID>"
				+ "<a:ReplyTo><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo>"
				+ "<a:To s:mustUnderstand=\"1\">" + escape(endpoint) + "</a:To>"
				+ "<o:Security s:mustUnderstand=\"1\" xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
				+ "<u:Timestamp u:Id=\"_0\"><u:Created>" + times[0] + "</u:Created><u:Expires>" + times[1] + "</u:Expires></u:Timestamp>"
				+ "<o:UsernameToken u:Id=\"uuid-" + StringUtil.newGuid() + "\"><o:Username>" + escape(user) + "</o:Username>"
				+ "<o:Password>" + escape(password) + "</o:Password></o:UsernameToken></o:Security></s:Header><s:Body>"
				+ "<t:RequestSecurityToken xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">"
				+ "<wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\"><a:EndpointReference>"
				+ "<a:Address>urn:federation:MicrosoftOnline</a:Address></a:EndpointReference></wsp:AppliesTo>"
				+ "<t:KeyType>http://schemas.xmlsoap.org/ws/2005/05/identity/NoProofKey</t:KeyType>"
				+ "<t:RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue</t:RequestType>"
				+ "</t:RequestSecurityToken></s:Body></s:Envelope>";
		UploadRequest request = new UploadRequest();
		request.setUrl(endpoint);
		request.setContentType("application/soap+xml; charset=utf-8");
		request.setBody(body);
		RequestExecution execution = new RequestExecution(request, false);
		String response;
		try
		{
			execution.execute("POST");
			response = execution.getResponseText();
		}
		finally
		{
			execution.close();
		}
		int start = response.indexOf("<saml:Assertion");
		int end = response.indexOf("</saml:Assertion>");
		if (start < 0 || end < start)
		{
			String reason = "no assertion in the answer";
			if (response.trim().startsWith("<"))
			{
				XmlPathReader reader = new XmlPathReader();
				reader.load(response);
				if (reader.hasNode("/Envelope/Body/Fault/Reason/Text"))
				{
					reader.select("/Envelope/Body/Fault/Reason/Text");
					reason = reader.getText();
				}
			}
			throw SsoErrors.create(327685, "Failed to get the WS-Trust assertion: {0}", reason);
		}
		return response.substring(start, end + "</saml:Assertion>".length());
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** The creation and expiry (10 minutes later) times of a WS-Security timestamp, in UTC. */
	private static String[] timestamps()
	{
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		long now = System.currentTimeMillis();
		return new String[] { format.format(new java.util.Date(now)), format.format(new java.util.Date(now + 600000)) };
	}
}
