package ZenteVan;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * OAuth token requests at a token endpoint: the OAuth 2.0 grants (authorization code with or
 * without PKCE, refresh token, client credentials, password, SAML and JWT bearer assertions) and
 * the OAuth 1.0 access token exchange (HMAC-SHA1, HMAC-SHA256, RSA-SHA1 or PLAINTEXT signed);
 * the signed JWTs (RS256, RS384, RS512) the JWT grants send, and the keys they are signed with.
 * What the endpoint answers goes into the request's OAuthRequestParams; an answer refusing the
 * request is an SqlException of category OAUTH.
 */
public class OAuthClient
{
	/** The grant type of a JWT bearer assertion (RFC 7523). */
	public static final String JWT_BEARER_GRANT = "urn:ietf:params:oauth:grant-type:jwt-bearer";

	/** The grant type of a SAML 1.1 bearer assertion. */
	public static final String SAML_BEARER_GRANT = "urn:ietf:params:oauth:grant-type:saml1_1-bearer";

	/** The error code of a token request the endpoint refused or that could not be made. */
	public static final int TOKEN_ERROR = 196612;

	/**
	 * Puts the OAuth settings of a configuration in the form the requests read: GrantType in upper
	 * case, with the OAuth 2.0 names of the grants taken (authorization_code, refresh_token,
	 * client_credentials); OAuthVersion 1.0 or 2.0; SignMethod in upper case.
	 */
	public static void normalizeSettings(InsertedRow settings) throws SqlException
	{
		String grant = StringUtil.valueOrDefault(settings.get("GrantType"), "CODE").trim().toUpperCase();
		if (grant.equals("AUTHORIZATION_CODE"))
		{
			grant = "CODE";
		}
		else if (grant.equals("REFRESH_TOKEN"))
		{
			grant = "REFRESH";
		}
		else if (grant.equals("CLIENT_CREDENTIALS"))
		{
			grant = "CLIENT";
		}
		settings.set("GrantType", grant);
		String version = StringUtil.valueOrDefault(settings.get("OAuthVersion"), "1.0").trim();
		settings.set("OAuthVersion", version.startsWith("2") ? "2.0" : "1.0");
		if (!StringUtil.isNullOrEmpty(settings.get("SignMethod")))
		{
			settings.set("SignMethod", settings.get("SignMethod").trim().toUpperCase());
		}
	}

	/** True when the configuration asks for OAuth 2.0. */
	public static boolean isOAuth2(InsertedRow settings)
	{
		String version = settings.get("OAuthVersion");
		return version != null && version.trim().startsWith("2");
	}

	/** The connection an operation runs for (its context's "connection"), or null. */
	static ConnectionSettings2 connectionOf(ExecutionContext4 context)
	{
		Object connection = context.getAttribute("connection");
		return connection instanceof ConnectionSettings2 ? (ConnectionSettings2) connection : null;
	}

	/** Requests an OAuth 2.0 token for an operation, over the transport of the operation's connection. */
	public static void fetchOAuth2Token(OAuthRequestParams params, ExecutionContext4 context, boolean failOnError) throws SqlException
	{
		fetchOAuth2Token(params, connectionOf(context), failOnError);
	}

	/**
	 * Requests an OAuth 2.0 token at the request's token URL with its grant (CODE, REFRESH, CLIENT,
	 * PASSWORD, SAML_1 or JWT) and extra parameters; the access token and refresh token answered are
	 * set on the request, and every value answered is kept in its response values.
	 *
	 * @param connection  the connection whose proxy, firewall, TLS and timeout settings apply (may be null)
	 * @param failOnError true to throw when the endpoint refuses the request; false to keep its
	 *                    error and error_description in the response values
	 */
	public static void fetchOAuth2Token(OAuthRequestParams params, ConnectionSettings2 connection, boolean failOnError) throws SqlException
	{
		if (StringUtil.isNullOrEmpty(params.getTokenUrl()))
		{
			throw error("The OAuth access token URL is required to get a token.", null);
		}
		Map<String, String> form = new LinkedHashMap<String, String>();
		String grant = params.getGrantType();
		if (grant.equals("REFRESH"))
		{
			if (StringUtil.isNullOrEmpty(params.getRefreshToken()))
			{
				throw error("An OAuth refresh token is required to refresh the access token.", null);
			}
			form.put("grant_type", "refresh_token");
			form.put("refresh_token", params.getRefreshToken());
		}
		else if (grant.equals("CLIENT"))
		{
			form.put("grant_type", "client_credentials");
		}
		else if (grant.equals("PASSWORD"))
		{
			form.put("grant_type", "password");
			form.put("username", params.getUser());
			form.put("password", params.getPassword());
		}
		else if (grant.equals("SAML_1"))
		{
			form.put("grant_type", SAML_BEARER_GRANT);
			form.put("assertion", params.getVerifier());
		}
		else if (grant.equals("JWT"))
		{
			form.put("grant_type", JWT_BEARER_GRANT);
			form.put("assertion", params.getAssertion());
		}
		else
		{
			if (StringUtil.isNullOrEmpty(params.getVerifier()))
			{
				throw error("The OAuth verifier (the code the authorization URL gives) is required to get an access token.", null);
			}
			form.put("grant_type", "authorization_code");
			form.put("code", params.getVerifier());
			if (!StringUtil.isNullOrEmpty(params.getCallbackUrl()))
			{
				form.put("redirect_uri", params.getCallbackUrl());
			}
			if (params.isUsePkce() && !StringUtil.isNullOrEmpty(params.getPkceVerifier()))
			{
				form.put("code_verifier", params.getPkceVerifier());
			}
		}
		for (Object key : Collections.list(params.getParams().keys()))
		{
			Object value = params.getParams().get(key);
			if (value != null)
			{
				form.put(String.valueOf(key), String.valueOf(value));
			}
		}

		UploadRequest request = new UploadRequest(params, connection);
		request.setUrl(params.getTokenUrl());
		request.setContentType("application/x-www-form-urlencoded");
		request.setAccept("application/json");
		request.setTimeout(params.getTimeout());
		if (!StringUtil.isNullOrEmpty(params.getClientId()))
		{
			if (params.hasOption("useBasicAuthToGetToken"))
			{
				String pair = StringUtil.urlEncode(params.getClientId()) + ":" + StringUtil.urlEncode(params.getClientSecret());
				request.setAuthorization("Basic " + StringUtil.toBase64(pair.getBytes(StandardCharsets.UTF_8)));
			}
			else if (!form.containsKey("client_id"))
			{
				form.put("client_id", params.getClientId());
				if (!StringUtil.isNullOrEmpty(params.getClientSecret()))
				{
					form.put("client_secret", params.getClientSecret());
				}
			}
		}
		request.setBody(formEncode(form));

		Map<String, String> answer = send(request, "POST");
		params.getResponseValues().putAll(answer);
		String failure = answer.get("error");
		if (failure != null || StringUtil.isNullOrEmpty(answer.get("access_token")))
		{
			if (!failOnError)
			{
				return;
			}
			String description = answer.get("error_description");
			throw error("Failed to get the OAuth access token"
					+ (failure == null ? ": the token endpoint answered no access_token" : ": " + failure)
					+ (StringUtil.isNullOrEmpty(description) ? "" : ": " + description)
					+ (answer.containsKey(STATUS) ? " (HTTP " + answer.get(STATUS) + ")." : "."), answer.get(STATUS));
		}
		params.setAccessToken(answer.get("access_token"));
		if (!StringUtil.isNullOrEmpty(answer.get("refresh_token")))
		{
			params.setRefreshToken(answer.get("refresh_token"));
		}
	}

	/**
	 * Requests an OAuth 1.0 token for an operation at the request's token URL, signed with its sign
	 * method; the oauth_token and oauth_token_secret answered become the request's access token and
	 * secret, and every value answered is kept in its response values.
	 *
	 * @param legs 1 to exchange the request token (the request's access token and secret) and the
	 *             verifier for an access token; 0 for a token of the consumer alone (two-legged,
	 *             or xAuth with the user and password of a PASSWORD grant)
	 */
	public static void fetchOAuth1Token(OAuthRequestParams params, ExecutionContext4 context, boolean failOnError, int legs) throws SqlException
	{
		if (StringUtil.isNullOrEmpty(params.getTokenUrl()))
		{
			throw error("The OAuth access token URL is required to get a token.", null);
		}
		Map<String, String> oauth = new LinkedHashMap<String, String>();
		oauth.put("oauth_consumer_key", params.getClientId());
		oauth.put("oauth_nonce", StringUtil.newGuid().replace("-", ""));
		oauth.put("oauth_signature_method", params.getSignMethod());
		oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		oauth.put("oauth_version", "1.0");
		String tokenSecret = "";
		if (legs == 1)
		{
			oauth.put("oauth_token", params.getAccessToken());
			if (!StringUtil.isNullOrEmpty(params.getVerifier()))
			{
				oauth.put("oauth_verifier", params.getVerifier());
			}
			tokenSecret = params.getAccessTokenSecret();
		}
		Map<String, String> form = new LinkedHashMap<String, String>();
		if (legs != 1 && params.getGrantType().equals("PASSWORD"))
		{
			form.put("x_auth_username", params.getUser());
			form.put("x_auth_password", params.getPassword());
			form.put("x_auth_mode", "client_auth");
		}
		for (Object key : Collections.list(params.getParams().keys()))
		{
			form.put(String.valueOf(key), String.valueOf(params.getParams().get(key)));
		}

		List<String> pairs = new ArrayList<String>();
		for (Map<String, String> m : new Map[] { oauth, form })
		{
			for (Map.Entry<String, String> e : m.entrySet())
			{
				pairs.add(StringUtil.urlEncode(e.getKey()) + "=" + StringUtil.urlEncode(e.getValue()));
			}
		}
		Collections.sort(pairs);
		String url = params.getTokenUrl();
		int query = url.indexOf('?');
		String baseUrl = query < 0 ? url : url.substring(0, query);
		if (query >= 0)
		{
			for (String q : url.substring(query + 1).split("&"))
			{
				if (q.length() > 0)
				{
					pairs.add(q);
				}
			}
			Collections.sort(pairs);
		}
		String base = "POST&" + StringUtil.urlEncode(baseUrl) + "&" + StringUtil.urlEncode(String.join("&", pairs));
		String key = StringUtil.urlEncode(params.getClientSecret()) + "&" + StringUtil.urlEncode(tokenSecret);
		oauth.put("oauth_signature", sign1(params, base, key));

		StringBuilder header = new StringBuilder("OAuth ");
		for (Map.Entry<String, String> e : oauth.entrySet())
		{
			if (header.length() > 6)
			{
				header.append(", ");
			}
			header.append(e.getKey()).append("=\"").append(StringUtil.urlEncode(e.getValue())).append('"');
		}
		UploadRequest request = new UploadRequest(params, connectionOf(context));
		request.setUrl(url);
		request.setContentType("application/x-www-form-urlencoded");
		request.setTimeout(params.getTimeout());
		request.setAuthorization(header.toString());
		request.setBody(formEncode(form));

		Map<String, String> answer = send(request, "POST");
		params.getResponseValues().putAll(answer);
		if (StringUtil.isNullOrEmpty(answer.get("oauth_token")))
		{
			if (!failOnError)
			{
				return;
			}
			String problem = StringUtil.valueOrDefault(answer.get("oauth_problem"), answer.get(BODY));
			throw error("Failed to get the OAuth access token: " + StringUtil.valueOrDefault(problem, "the token endpoint answered no oauth_token")
					+ (answer.containsKey(STATUS) ? " (HTTP " + answer.get(STATUS) + ")." : "."), answer.get(STATUS));
		}
		params.setAccessToken(answer.get("oauth_token"));
		params.setAccessTokenSecret(answer.get("oauth_token_secret"));
	}

	private static String sign1(OAuthRequestParams params, String base, String key) throws SqlException
	{
		String method = params.getSignMethod();
		if (method.equals("PLAINTEXT"))
		{
			return key;
		}
		if (method.equals("HMAC-SHA256"))
		{
			return StringUtil.toBase64(ConnectionStringParser.hmac("HmacSHA256", key.getBytes(StandardCharsets.UTF_8), base.getBytes(StandardCharsets.UTF_8)));
		}
		if (method.equals("RSA-SHA1"))
		{
			InsertedRow config = params.getConfig();
			PrivateKey privateKey = readSigningKey(config.get("OAuthJWTCertType"), config.get("OAuthJWTCert"),
					config.get("OAuthJWTCertPassword"));
			return StringUtil.toBase64(signBytes("SHA1withRSA", privateKey, base.getBytes(StandardCharsets.UTF_8)));
		}
		return StringUtil.toBase64(ConnectionStringParser.hmac("HmacSHA1", key.getBytes(StandardCharsets.UTF_8), base.getBytes(StandardCharsets.UTF_8)));
	}

	// ------------------------------------------------------------------ JWT

	/**
	 * A signed JWT in compact form: base64url(header).base64url(claims).base64url(signature).
	 *
	 * @param headerJson the JOSE header (its "alg" should name the algorithm)
	 * @param claimsJson the claim set
	 * @param algorithm  RS256, RS384 or RS512
	 */
	public static String createJwt(String headerJson, String claimsJson, PrivateKey key, String algorithm) throws SqlException
	{
		String input = JoseEncoding.encodeString(headerJson) + "." + JoseEncoding.encodeString(claimsJson);
		String jca;
		if ("RS256".equals(algorithm))
		{
			jca = "SHA256withRSA";
		}
		else if ("RS384".equals(algorithm))
		{
			jca = "SHA384withRSA";
		}
		else if ("RS512".equals(algorithm))
		{
			jca = "SHA512withRSA";
		}
		else
		{
			throw error("The JWT signature algorithm " + algorithm + " is not supported: use RS256, RS384 or RS512.", null);
		}
		return input + "." + JoseEncoding.encode(signBytes(jca, key, input.getBytes(StandardCharsets.US_ASCII)));
	}

	private static byte[] signBytes(String algorithm, PrivateKey key, byte[] data) throws SqlException
	{
		try
		{
			Signature signature = Signature.getInstance(algorithm);
			signature.initSign(key);
			signature.update(data);
			return signature.sign();
		}
		catch (Exception e)
		{
			throw ExceptionFactory.wrap(e, new ErrorInfo2(ErrorCategory.OAUTH, TOKEN_ERROR, "Could not sign with the key: " + e.getMessage()));
		}
	}

	/**
	 * The private key a JWT is signed with, read from a key store of the OAuthJWTCertType kinds:
	 * PEMKEY_FILE / PEMKEY_BLOB (PEM private key, the password of an encrypted one), PFXFILE /
	 * PFXBLOB (PKCS#12) and JKSFILE / JKSBLOB (Java key store), a BLOB given as the store's text
	 * (PEM) or base64.
	 */
	public static PrivateKey readSigningKey(String certType, String cert, String password) throws SqlException
	{
		String type = StringUtil.valueOrDefault(certType, "PEMKEY_BLOB").trim().toUpperCase();
		if (StringUtil.isNullOrEmpty(cert))
		{
			throw error("OAuthJWTCert is required: the key store the JWT is signed with.", null);
		}
		try
		{
			if (type.startsWith("PEMKEY"))
			{
				PrivateKeyData key = new PrivateKeyData();
				key.password = password == null ? "" : password;
				PemKeyReader.readInto(key, type.endsWith("FILE") ? StringUtil.readFile(cert) : cert);
				return key.privateKey;
			}
			if (type.startsWith("PFX"))
			{
				PfxEngine engine = new PfxEngine(null, null);
				engine.setStrict(true);
				engine.setContent(type.endsWith("FILE") ? readBytes(cert) : StringUtil.fromBase64(cert));
				engine.setPassword(password == null ? "" : password);
				return engine.getCertificate().getPrivateKey();
			}
			if (type.startsWith("JKS"))
			{
				KeyStore store = KeyStore.getInstance("JKS");
				char[] pw = password == null ? new char[0] : password.toCharArray();
				try (InputStream in = type.endsWith("FILE") ? new FileInputStream(cert) : new ByteArrayInputStream(StringUtil.fromBase64(cert)))
				{
					store.load(in, pw);
				}
				for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements();)
				{
					String alias = aliases.nextElement();
					if (store.isKeyEntry(alias))
					{
						return (PrivateKey) store.getKey(alias, pw);
					}
				}
				throw error("The key store " + cert + " holds no private key.", null);
			}
		}
		catch (SqlException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw ExceptionFactory.wrap(e, new ErrorInfo2(ErrorCategory.OAUTH, TOKEN_ERROR, "Could not read the JWT key from " + type + ": " + e.getMessage()));
		}
		throw error("OAuthJWTCertType " + certType + " is not supported for signing JWTs.", null);
	}

	private static byte[] readBytes(String path) throws Exception
	{
		return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path));
	}

	// ------------------------------------------------------------------ HTTP

	/** The HTTP status of an answer, among its values when it is not 2xx. */
	static final String STATUS = "#status";

	/** The body of an answer that is neither JSON nor form-encoded, among its values. */
	static final String BODY = "#body";

	/** Name=value pairs, form-encoded. */
	public static String formEncode(Map<String, String> form)
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet())
		{
			if (sb.length() > 0)
			{
				sb.append('&');
			}
			sb.append(StringUtil.urlEncode(e.getKey())).append('=').append(StringUtil.urlEncode(e.getValue() == null ? "" : e.getValue()));
		}
		return sb.toString();
	}

	/**
	 * Sends a request and reads the answer's values: a JSON object's members (nested values as
	 * JSON text), or form-encoded pairs; a status other than 2xx is kept under STATUS.
	 */
	static Map<String, String> send(UploadRequest request, String method) throws SqlException
	{
		RequestExecution execution = new RequestExecution(request, false);
		String text;
		int status;
		try
		{
			execution.execute(method);
			status = execution.getStatusCode();
			text = execution.getResponseText();
		}
		finally
		{
			execution.close();
		}
		Map<String, String> values = readValues(text);
		if (status < 200 || status >= 300)
		{
			values.put(STATUS, String.valueOf(status));
		}
		return values;
	}

	/** The values of a token endpoint's answer: a JSON object's members, or form-encoded pairs. */
	static Map<String, String> readValues(String text)
	{
		Map<String, String> values = new LinkedHashMap<String, String>();
		String body = text == null ? "" : text.trim();
		if (body.startsWith("{"))
		{
			try
			{
				Object json = JsonValueReader.parse(body);
				if (json instanceof Map)
				{
					for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet())
					{
						if (e.getValue() != null)
						{
							values.put(String.valueOf(e.getKey()), e.getValue() instanceof String ? (String) e.getValue() : ResponseMapper.toJson(e.getValue()));
						}
					}
					return values;
				}
			}
			catch (SqlException e)
			{
				// not JSON after all: kept as the body
			}
		}
		else if (body.length() > 0 && body.indexOf('=') > 0 && body.indexOf(' ') < 0 && body.indexOf('<') < 0)
		{
			for (String pair : body.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
				{
					values.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
			return values;
		}
		if (body.length() > 0)
		{
			values.put(BODY, body);
		}
		return values;
	}

	private static String decode(String text)
	{
		try
		{
			return java.net.URLDecoder.decode(text, "UTF-8");
		}
		catch (Exception e)
		{
			return text;
		}
	}

	static SqlException error(String message, String httpStatus)
	{
		ErrorInfo2.Builder info = new ErrorInfo2.Builder().setCategory(ErrorCategory.OAUTH).setCode(TOKEN_ERROR).setMessage(message);
		if (httpStatus != null)
		{
			info.putExtra("exception.code", httpStatus);
		}
		return ExceptionFactory.create(info.build());
	}
}
