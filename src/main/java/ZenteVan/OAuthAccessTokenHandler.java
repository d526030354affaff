/*
 * Obtains an OAuth access token. It parses the current value into properties, applies connection
 * defaults, validates and defaults enumerated settings, builds request parameters from those
 * properties and the execution context, then fetches an OAuth 1 or OAuth 2 token. Token, secret,
 * expiry, refresh token and, when enabled, any other response fields are written back to the
 * context, which is flushed at the end.
 */
package ZenteVan;

import java.util.Enumeration;

public class OAuthAccessTokenHandler implements Command {
	
	@Override
	public String getName() {
		return "";
	}
	
	 @Override
	 public void execute(ExecutionContext4 execContext) throws SqlException {
		// Parsed properties land in a fresh value from the context; every check below reads and
		// fills that map.
		InsertedRow nameValueProps = execContext.newValue();
		StringUtil.parseProperties(execContext.getCurrentValue(), nameValueProps, false);
		
		OAuthHelper.applyConnectionDefaults(execContext, nameValueProps);
		
		// Empty means unset and passes; otherwise the value must be 1.0 or 2.0 in any case, else
		// BufferFullException. OAuthVersion gets no default.
		if (StringUtil.isNullOrEmpty(nameValueProps.get("OAuthVersion")) || StringUtil.equalsIgnoreCase(nameValueProps.get("OAuthVersion"), "1.0") || StringUtil.equalsIgnoreCase(nameValueProps.get("OAuthVersion"), "2.0")) {
		} else {
			throw new BufferFullException("OAuthVersion should be set to one of these values: 1.0,2.0");
		}
		// Each block below follows one rule: an empty value gets a default, a listed value in any
		// case passes, and anything else throws BufferFullException naming the option. Example:
		// SignMethod "rsa-sha1" passes, "MD5" throws.
		if (StringUtil.isNullOrEmpty(nameValueProps.get("SignMethod"))) {
			nameValueProps.put("SignMethod", "HMAC-SHA1");
		} else if (StringUtil.isNullOrEmpty(nameValueProps.get("SignMethod")) || StringUtil.equalsIgnoreCase(nameValueProps.get("SignMethod"), "HMAC-SHA1") || StringUtil.equalsIgnoreCase(nameValueProps.get("SignMethod"), "HMAC-SHA256") || StringUtil.equalsIgnoreCase(nameValueProps.get("SignMethod"), "RSA-SHA1") || StringUtil.equalsIgnoreCase(nameValueProps.get("SignMethod"), "PLAINTEXT")) {
		} else {
			throw new BufferFullException("SignMethod should be set to one of these values: HMAC-SHA1,PLAINTEXT");
		}
		// GrantType may stay empty; the lowercase granttype key is defaulted separately further
		// down.
		if (StringUtil.isNullOrEmpty(nameValueProps.get("GrantType")) || StringUtil.equalsIgnoreCase(nameValueProps.get("GrantType"), "CODE") || StringUtil.equalsIgnoreCase(nameValueProps.get("GrantType"), "PASSWORD") || StringUtil.equalsIgnoreCase(nameValueProps.get("GrantType"), "CLIENT") || StringUtil.equalsIgnoreCase(nameValueProps.get("GrantType"), "REFRESH") || StringUtil.equalsIgnoreCase(nameValueProps.get("GrantType"), "SAML_1")) {
		} else {
			throw new BufferFullException("GrantType should be set to one of these values: CODE,PASSWORD,CLIENT,REFRESH, SAML_1");
		}
		// timeout gets 60 when empty and is not validated.
		if (StringUtil.isNullOrEmpty(nameValueProps.get("timeout"))) {
			nameValueProps.put("timeout", "60");
		}
		if (StringUtil.isNullOrEmpty(nameValueProps.get("proxy_auto"))) {
			nameValueProps.put("proxy_auto", "FALSE");
		} else if (StringUtil.isNullOrEmpty(nameValueProps.get("proxy_auto")) || StringUtil.equalsIgnoreCase(nameValueProps.get("proxy_auto"), "TRUE") || StringUtil.equalsIgnoreCase(nameValueProps.get("proxy_auto"), "FALSE")) {
		} else {
			throw new BufferFullException("proxy_auto should be set to one of these values: TRUE,FALSE");
		}
		if (StringUtil.isNullOrEmpty(nameValueProps.get("proxy_authscheme"))) {
			nameValueProps.put("proxy_authscheme", "BASIC");
		} else if (StringUtil.isNullOrEmpty(nameValueProps.get("proxy_authscheme")) || StringUtil.equalsIgnoreCase(nameValueProps.get("proxy_authscheme"), "BASIC") || StringUtil.equalsIgnoreCase(nameValueProps.get("proxy_authscheme"), "DIGEST") || StringUtil.equalsIgnoreCase(nameValueProps.get("proxy_authscheme"), "NONE") || StringUtil.equalsIgnoreCase(nameValueProps.get("proxy_authscheme"), "NTLM") || StringUtil.equalsIgnoreCase(nameValueProps.get("proxy_authscheme"), "NEGOTIATE")) {
		} else {
			throw new BufferFullException("proxy_authscheme should be set to one of these values: BASIC,DIGEST,NONE,NTLM,NEGOTIATE");
		}
		if (StringUtil.isNullOrEmpty(nameValueProps.get("proxy_ssltype"))) {
			nameValueProps.put("proxy_ssltype", "AUTO");
		} else if (StringUtil.isNullOrEmpty(nameValueProps.get("proxy_ssltype")) || StringUtil.equalsIgnoreCase(nameValueProps.get("proxy_ssltype"), "AUTO") || StringUtil.equalsIgnoreCase(nameValueProps.get("proxy_ssltype"), "ALWAYS") || StringUtil.equalsIgnoreCase(nameValueProps.get("proxy_ssltype"), "NEVER") || StringUtil.equalsIgnoreCase(nameValueProps.get("proxy_ssltype"), "TUNNEL")) {
		} else {
			throw new BufferFullException("proxy_ssltype should be set to one of these values: AUTO, ALWAYS, NEVER, TUNNEL");
		}
		if (StringUtil.isNullOrEmpty(nameValueProps.get("firewall_type"))) {
			nameValueProps.put("firewall_type", "NONE");
		} else if (StringUtil.isNullOrEmpty(nameValueProps.get("firewall_type")) || StringUtil.equalsIgnoreCase(nameValueProps.get("firewall_type"), "NONE") || StringUtil.equalsIgnoreCase(nameValueProps.get("firewall_type"), "TUNNEL") || StringUtil.equalsIgnoreCase(nameValueProps.get("firewall_type"), "SOCKS4") || StringUtil.equalsIgnoreCase(nameValueProps.get("firewall_type"), "SOCKS5")) {
		} else {
			throw new BufferFullException("firewall_type should be set to one of these values: NONE,TUNNEL,SOCKS4,SOCKS5");
		}
		// This separate lowercase granttype key defaults to CODE when empty.
		if (StringUtil.isNullOrEmpty(nameValueProps.get("granttype"))) {
			nameValueProps.put("granttype", "CODE"); 
		}
		// Normalizing happens before the version check, so that check sees the defaults filled in
		// above.
		OAuthClient.normalizeSettings(nameValueProps);
		boolean isOAuthV2 = OAuthClient.isOAuth2(nameValueProps);
		
		//validate parameters required by this stored proc
		
		//the access token url is required
		if (StringUtil.isNullOrEmpty(nameValueProps.get("OAuthAccessTokenUrl"))) {
			throw new BufferFullException("The attribute OAuthAccessTokenUrl is required by GetAccessToken.");
		}
		
		OAuthRequestParams oauthParams = OAuthHelper.createOAuthRequest(execContext, nameValueProps);
		// Values already in the request win; the context's authtoken, authkey and oauthverifier
		// fields only fill ones left empty.
		if (StringUtil.isNullOrEmpty(oauthParams.getAccessToken()) && !StringUtil.isNullOrEmpty(execContext.getText("authtoken"))) {
			oauthParams.setAccessToken(execContext.getText("authtoken"));
		}
		if (StringUtil.isNullOrEmpty(oauthParams.getAccessTokenSecret()) && !StringUtil.isNullOrEmpty(execContext.getText("authkey"))) {
			oauthParams.setAccessTokenSecret(execContext.getText("authkey"));
		}

		if (StringUtil.isNullOrEmpty(oauthParams.getVerifier()) &&
			 !StringUtil.isNullOrEmpty(execContext.getText("oauthverifier"))) {
			oauthParams.setVerifier(execContext.getText("oauthverifier"));
		}

		// The request is then filled from the context and merged with the properties, in that
		// order.
		oauthParams.loadFrom(execContext);
		OAuthHelper.mergeOAuthParams(oauthParams, nameValueProps);
		
		// The grant type is read after merging, so it reflects the merged settings.
		String grantType = oauthParams.getGrantType();
		if (grantType.equalsIgnoreCase("client") &&
				StringUtil.isNullOrEmpty(oauthParams.getUser()) &&
				StringUtil.isNullOrEmpty(oauthParams.getPassword())) {
			
				oauthParams.setOption("useBasicAuthToGetToken");
		}
		// For refresh grants, OAuthRefreshTokenURL replaces the token URL when set; otherwise the
		// existing one stays.
		if (StringUtil.equalsIgnoreCase(grantType, "refresh")) {
			oauthParams.setTokenUrl( 
					StringUtil.valueOrDefault(nameValueProps.get("OAuthRefreshTokenURL"),
							oauthParams.getTokenUrl()));
		}
		
		// AuthMode defaults to APP and is uppercased, so "web" counts as WEB.
		String authMode = StringUtil.valueOrDefault(execContext.getText("AuthMode"), "APP").toUpperCase();
		//pkce support
		if (StringUtil.parseBoolean(nameValueProps.get("UsePKCE"), false) && !StringUtil.equalsIgnoreCase(grantType, "refresh")) {
			oauthParams.setUsePkce(true);

			String pkceVerifier = nameValueProps.get("PKCEVerifier");
			if (authMode.equals("WEB")) {
				//the verifier is required in web mode
				if (StringUtil.isNullOrEmpty(pkceVerifier)) {
					throw new BufferFullException(
							"PKCEVerifier is required when getting access tokens with UsePKCE=true");
				}
				oauthParams.setPkceVerifier(pkceVerifier);
			} else {
				if (!StringUtil.isNullOrEmpty(pkceVerifier)) {
					oauthParams.setPkceVerifier(pkceVerifier);
				}
			}
		}

		// OAuth 2 uses one fetch; OAuth 1 passes 1 for APP mode with a non-client grant and 0 for
		// everything else, for example WEB mode or any client grant.
		if (isOAuthV2) {
			OAuthClient.fetchOAuth2Token(oauthParams, execContext, true);
		} else {
			if (authMode.equals("APP") && 
				!grantType.equalsIgnoreCase("client")) {
				OAuthClient.fetchOAuth1Token(oauthParams, execContext, true, 1);
			} else {
				OAuthClient.fetchOAuth1Token(oauthParams, execContext, true, 0);
			}
		}
		
		// An empty token or secret leaves the context value untouched.
		if (!StringUtil.isNullOrEmpty(oauthParams.getAccessToken())) {
			execContext.setText("OAuthAccessToken", oauthParams.getAccessToken());
		}
		if (!StringUtil.isNullOrEmpty(oauthParams.getAccessTokenSecret())) {
			execContext.setText("OAuthAccessTokenSecret", oauthParams.getAccessTokenSecret());
		}
		
		Enumeration keys = oauthParams.getResponseValues().keys();
		// Response keys match case-insensitively: expires_in goes to ExpiresIn and refresh_token
		// to OAuthRefreshToken; any other key is copied only when
		// OAuthHelper.isPushExtraOAuthParams holds.
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			if (key.equalsIgnoreCase("expires_in")) {
				execContext.setText("ExpiresIn", (String)oauthParams.getResponseValues().get(key));
			} else if (key.equalsIgnoreCase("refresh_token")) {
				execContext.setText("OAuthRefreshToken", (String)oauthParams.getResponseValues().get(key));
			} else if (OAuthHelper.isPushExtraOAuthParams(execContext)) {
				OAuthHelper.setOAuthParam(execContext, key, (String)oauthParams.getResponseValues().get(key));	
			}
		}
		// Called once, after every output has been written.
		execContext.flush();
	 }
}
