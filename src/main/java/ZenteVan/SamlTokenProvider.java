/*
 * Obtains a SAML assertion through a WS-Trust SOAP Issue request. The constructor reads the login
 * URL, auth scheme, client certificate settings and credentials once through SsoConfig.
 * fetchSamlAssertion fills the envelope, configures an UploadRequest and sends it through
 * sendSoapRequest. It returns the text of the BinarySecurityToken. Failures become SsoErrors,
 * carrying the SOAP fault code and reason when a response body came back.
 */
package ZenteVan;

public class SamlTokenProvider {
	private final Settings config;
	private final String authType;
	private final String authScheme;
	private final String username;
	private final String password;
	private final String clientCert;
	private final String clientCertPassword;
	private final String clientCertSubject;
	private final String clientCertType;
	private final String appliesTo;
	
	/**
	 * The realm becomes both the AppliesTo address and the wsa:To header. Each scheme and
	 * certificate value is read under a pair of setting names.
	 */
	public SamlTokenProvider(Settings settings, String realm) throws SqlException {
		config = settings;
		appliesTo = realm;
		
		SsoConfig sso = new SsoConfig(settings);
		authType = sso.getLoginUrl(SsoProvider.PING_FEDERATE);
		authScheme =  sso.getFirstValue(new String[] {"authscheme", "IdPSystemScheme"});
		clientCert = sso.getFirstValue(new String[] {"SSLClientCert", "IdPSystemSSLClientCert"});
		clientCertType = sso.getFirstValue(new String[] {"SSLClientCertType", "IdPSystemSSLClientCertType"});
		clientCertSubject = sso.getFirstValue(new String[] {"SSLClientCertSubject", "IdPSystemSSLClientCertSubject"});
		clientCertPassword = sso.getFirstValue(new String[] {"SSLClientCertPassword", "IdPSystemSSLClientCertPassword"});
        username = sso.getUserName();
        password = sso.getPassword();
	}
	

	
	public String fetchSamlAssertion(ExecutionContext4 context) throws SqlException {
		// Fills the wst:TokenType element through placeholder 8.
		String tokenType = "urn:oasis:names:tc:SAML:2.0:profiles:SSO:browser";
		String relyingParty = this.appliesTo;

		String timeCreate;
		String timeExpires;
		String messageId;

		String[] times = createTimestamps();

		// The placeholders are 1 created, 2 expires, 3 username, 4 password, 5 AppliesTo address,
		// 6 message id, 7 wsa:To and 8 token type. The OnBehalfOf reference names the
		// UsernameToken by its wsu:Id, so these two ids must match. The template appends Z to both
		// timestamps.
		String requestBodyFormat = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
		"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:wsa=\"http://www.w3.org/2005/08/addressing\">\n" +
		"  <soap:Header>\n" +
		"    <wsa:Action xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" wsu:Id=\"iF2x9uA9W1rO8zVxnV_6X4bWGckk\">http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue</wsa:Action>\n" +
		"    <wsa:MessageID>urn:uuid:%6$s</wsa:MessageID>\n" +
		"    <wsa:To soap:mustUnderstand=\"1\">%7$s</wsa:To>\n" +
		"    <wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" soap:mustUnderstand=\"1\">\n" +
		"      <wsu:Timestamp xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" wsu:Id=\"iHHqo9RfGQqZXBhuXUxTZGZoEvlc\">\n" +
		"        <wsu:Created>%1$sZ</wsu:Created>\n" +
		"        <wsu:Expires>%2$sZ</wsu:Expires>\n" +
		"      </wsu:Timestamp>\n" +
		"      <wsse:UsernameToken xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" wsu:Id=\"iA7TPCWEdE5l38Q0z1SNSU8z_zSg\">\n" +
		"        <wsse:Username>%3$s</wsse:Username>\n" +
		"        <wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">%4$s</wsse:Password>\n" +
		"      </wsse:UsernameToken>\n" +
		"    </wsse:Security>\n" +
		"  </soap:Header>\n" +
		"  <soap:Body xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" wsu:Id=\"i8ZlrxQI7mKby70RpUUoo6JDA8rk\">\n" +
		"    <wst:RequestSecurityToken xmlns:wst=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512/\">\n" +
		"      <wst:TokenType>%8$s</wst:TokenType>\n" +
		"      <wst:RequestType>http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue</wst:RequestType>\n" +
		"      <wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\">\n" +
		"        <wsa:EndpointReference xmlns:wsa=\"http://www.w3.org/2005/08/addressing\">\n" +
		"          <wsa:Address>%5$s</wsa:Address>\n" +
		"        </wsa:EndpointReference>\n" +
		"      </wsp:AppliesTo>\n" +
		"      <wst:OnBehalfOf>\n" +
		"        <wsse:SecurityTokenReference xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">\n" +
		"          <wsse:Reference URI=\"#iA7TPCWEdE5l38Q0z1SNSU8z_zSg\" ValueType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#UsernameToken\" />\n" +
		"        </wsse:SecurityTokenReference>\n" +
		"      </wst:OnBehalfOf>\n" +
		"    </wst:RequestSecurityToken>\n" +
		"  </soap:Body>\n" +
		"</soap:Envelope>";

		timeCreate ="1970-01-01T00:00:00.000";
		timeExpires ="1970-01-01T00:05:00.000";
		messageId = "00000000-0000-0000-0000-000000000000";

		// the fixed values above are kept only when an HTTP test file is configured
		if (StringUtil.isNullOrEmpty(config.getValue("HTTPTestFile"))) {
			timeCreate = times[0];
			timeExpires = times[1];
			messageId = StringUtil.newGuid();
		}

		// Username, password and relying party are XML-escaped. Timestamps, message id and token
		// type are inserted as they are.
		String soapRequest = String.format(requestBodyFormat, timeCreate, timeExpires, escapeXml(username), escapeXml(password), escapeXml(relyingParty), messageId, escapeXml(relyingParty), tokenType);
	 
		UploadRequest request = new UploadRequest(null, (ConnectionSettings2) config.getSettings());
        request.setUrl(authType);
        request.setContentType("application/soap+xml");
        request.setForcePost(true);
        
        // The scheme compare ignores case. Under Basic, the credentials go both in the
        // Authorization header and in the UsernameToken. Any other value, including null, sends no
        // Authorization header.
        if (StringUtil.equalsIgnoreCase(authScheme, "Basic")) {
        	request.setAuthScheme("Basic");
        	request.setAuthorization("Basic " + StringUtil.toBase64(username+":"+password));
        }else {
        	request.setAuthScheme("None");
        	request.setAuthorization(null);
        }
        
        // The certificate is attached only when one is configured. An empty subject falls back to
        // "*".
        if (!StringUtil.isNullOrEmpty(clientCert)) {
            request.setSslClientCert(clientCert);
            request.setSslClientCertPassword(clientCertPassword);
            request.setSslClientCertSubject(StringUtil.isNullOrEmpty(clientCertSubject)?"*":clientCertSubject);
            request.setSslClientCertType(clientCertType);
        }
		
        String samlResponse = null;
		String assertion = "";
		// If the token path is missing, assertion stays "" and the check after this block throws
		// code 327685.
		try {
			samlResponse = sendSoapRequest(soapRequest, request);
	    	XmlPathReader parser = new XmlPathReader();
	    	parser.load(samlResponse);
	        if (parser.hasNode(
	        	"/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse/RequestedSecurityToken/BinarySecurityToken")) {
	        	parser.select("/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse/RequestedSecurityToken/BinarySecurityToken");
	        	assertion = parser.getText();
		    }
		} catch (Exception e) {
			String errorText = "";
			if (StringUtil.isNullOrEmpty(samlResponse)) {
				errorText = StringUtil.getErrorMessage(e);
			}
			else {
		        XmlPathReader parser = new XmlPathReader();
		        parser.load(samlResponse);
		        
		        if (parser.hasNode("/Envelope/Body/Fault/Code/Value")) {
		        	parser.select("/Envelope/Body/Fault/Code/Value");
		        	errorText = "Code: " + parser.getText();
		    	    parser.select("/Envelope/Body/Fault/Reason/Text");
		    	    errorText += ", Message:" + parser.getText();
		        }
			}
			throw SsoErrors.create(0
				, "Failed to get SAMLResponse Assertion: '{0}'", errorText);
		}
		if (StringUtil.isNullOrEmpty(assertion)) {
			throw SsoErrors.create(327685
				, "Failed to get SAMLResponse Assertion: 'Assertion is null.'", new Object[0]);
		}
		return assertion;
	}
		
	/**
	 * Adds 3,000,000,000 ticks to now for the expiry. Only the expiry is converted with toUtc.
	 * Both values are formatted to milliseconds without a zone suffix.
	 */
	protected static String[] createTimestamps()	{
		String [] ret = new String[2];
		DateTimeValue now = DateTimeValue.now();
		DateTimeValue expires;
		expires = new DateTimeValue(now.getTicks() + 3000000000L, false, false).toUtc();
		ret[0] = now.format("yyyy-MM-dd'T'HH:mm:ss.fff");
		ret[1] = expires.format("yyyy-MM-dd'T'HH:mm:ss.fff");
		return ret;
	}
	
	/**
	 * Writes the envelope as the body and reads the response as text. The finally block closes the
	 * execution even when writing or reading throws.
	 */
	protected String sendSoapRequest(String soapMessage, UploadRequest request) throws SqlException {
		
		RequestExecution execution = new RequestExecution(request, false);
		try {
			execution.writeBody(soapMessage);
			return new HttpTransport().readResponse(execution);
		} finally {
			execution.close();
		}
	}

	// escapes a value for use as XML text content
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
}
