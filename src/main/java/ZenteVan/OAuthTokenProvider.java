package ZenteVan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * The OAuth operation of the provider and the token provider of a connection: gets the access
 * token the connection's requests carry, by its AuthScheme:
 * <ul>
 * <li>OAuth: the OAuthAccessToken given (InitiateOAuth=OFF); with InitiateOAuth=REFRESH or
 * GETANDREFRESH the token is refreshed at the token URL with the OAuthRefreshToken when it expires,
 * GETANDREFRESH also exchanging an OAuthVerifier (authorization code) when there is no token, and
 * the tokens are saved in OAuthSettingsLocation and read back from there;</li>
 * <li>OAuthJWT: a JWT signed with the service account's key (OAuthJWTCert, a Google JSON key file
 * by default) exchanged for a token (JWT bearer grant);</li>
 * <li>GCPInstanceAccount: the token of the machine's service account, from the GCP metadata server;</li>
 * <li>AWSWorkloadIdentity, AzureWorkloadIdentity: an AWS signed GetCallerIdentity request, or an
 * Azure managed identity token, exchanged at Google's STS for a token (workload identity federation).</li>
 * </ul>
 * The token URL is PrivateEndpointNameAccessTokenUrl + "/token" and the STS PrivateEndpointNameSts
 * + "/v1/token" when those are set. The metadata servers are reached at the addresses of the system
 * properties ZenteVan.GcpMetadataEndpoint, ZenteVan.AzureMetadataEndpoint and
 * ZenteVan.Ec2MetadataEndpoint when set. A token that expires within a minute is got again.
 * As an operation (GetOAuthAccessToken, RefreshOAuthAccessToken, GetOAuthAuthorizationURL) it
 * answers the tokens, or the URL that grants the authorization code.
 */
public abstract class OAuthTokenProvider implements Command, ITokenProvider
{
	public static final String GOOGLE_TOKEN_URL = "https://oauth2.googleapis.com/token";
	public static final String GOOGLE_AUTH_URL = "https://accounts.google.com/o/oauth2/auth";
	public static final String GOOGLE_STS_URL = "https://sts.googleapis.com/v1/token";
	public static final String GCP_METADATA_PROPERTY = "ZenteVan.GcpMetadataEndpoint";
	public static final String GCP_METADATA_DEFAULT = "http://metadata.google.internal";
	public static final String AZURE_METADATA_PROPERTY = "ZenteVan.AzureMetadataEndpoint";
	public static final String AZURE_METADATA_DEFAULT = "http://169.254.169.254";
	public static final String DEFAULT_CALLBACK_URL = "http://127.0.0.1:33332";

	static final String TOKEN_EXCHANGE_GRANT = "urn:ietf:params:oauth:grant-type:token-exchange";
	static final String AWS_TOKEN_TYPE = "urn:ietf:params:aws:token-type:aws4_request";
	static final String JWT_TOKEN_TYPE = "urn:ietf:params:oauth:token-type:jwt";

	/** Tokens kept for OAuthSettingsLocation=memory://..., by location. */
	private static final Map<String, Properties> MEMORY = new HashMap<String, Properties>();

	/** A token expiring within this many milliseconds is got again. */
	private static final long EXPIRY_MARGIN = 60000;

	/** The operation's settings: its inputs over the connection's properties. */
	protected InsertedRow settings;

	/** The parameters of the OAuth request: scope; IsCDataOAuth (the embedded app), oauth_use_jwt. */
	protected InsertedRow oauthParams;

	private ConnectionSettings2 connection;
	private String accessToken;
	private String refreshToken;
	private String expiresIn = "";
	private long timestamp;
	private boolean renew;

	/** Checks the request's settings and OAuth parameters, completing them (e.g. the scope). */
	protected abstract void validate() throws SqlException;

	/**
	 * Prepares the connection's properties for the request; false when no request is to be made
	 * (the OAuthAccessToken given is used as it is).
	 */
	protected abstract boolean configure(InsertedRow props) throws SqlException;

	/** Makes this the provider of the tokens of a connection. */
	public void setConnection(ConnectionSettings2 connection)
	{
		this.connection = connection;
	}

	@Override
	public String getName()
	{
		return "OAuth";
	}

	// ------------------------------------------------------------------ the connection's token

	/**
	 * The access token for the connection's requests, got by its AuthScheme (see the class). The
	 * connection's OAuthAccessToken, OAuthRefreshToken, OAuthExpiresIn and OAuthTokenTimestamp are
	 * set to the token's.
	 *
	 * @throws SqlException of category OAUTH when no token can be got (a refused request, a missing setting)
	 */
	public synchronized String getAccessToken() throws SqlException
	{
		if (connection == null)
		{
			throw OAuthClient.error("The token provider has no connection.", null);
		}
		InsertedRow props = copyOf(connection);
		if (!configure(props))
		{
			return props.get("OAuthAccessToken");
		}
		settings = props;
		String scheme = StringUtil.valueOrDefault(settings.get("AuthScheme"), "OAuth").trim();
		oauthParams = new SchemaConnection(new LogTarget("oauth"));
		oauthParams.set("IsCDataOAuth", String.valueOf(scheme.equalsIgnoreCase("OAuth") && StringUtil.isNullOrEmpty(settings.get("OAuthClientId"))));
		oauthParams.set("oauth_use_jwt", String.valueOf(scheme.equalsIgnoreCase("OAuthJWT")));
		validate();

		if (scheme.equalsIgnoreCase("OAuth"))
		{
			return oauthToken();
		}
		if (accessToken != null && !renew && !expiring())
		{
			return accessToken;
		}
		Map<String, String> answer;
		if (scheme.equalsIgnoreCase("OAuthJWT"))
		{
			answer = jwtToken();
		}
		else if (scheme.equalsIgnoreCase("GCPInstanceAccount"))
		{
			answer = metadataToken();
		}
		else if (scheme.equalsIgnoreCase("AWSWorkloadIdentity"))
		{
			answer = exchange(awsSubjectToken(), AWS_TOKEN_TYPE);
		}
		else if (scheme.equalsIgnoreCase("AzureWorkloadIdentity"))
		{
			answer = exchange(azureSubjectToken(), JWT_TOKEN_TYPE);
		}
		else
		{
			throw OAuthClient.error("AuthScheme " + scheme
					+ " is not supported: use OAuth, OAuthJWT, GCPInstanceAccount, AWSWorkloadIdentity or AzureWorkloadIdentity.", null);
		}
		remember(answer.get("access_token"), null, answer.get("expires_in"));
		return accessToken;
	}

	/** AuthScheme=OAuth: the token given, saved or refreshed, by InitiateOAuth. */
	private String oauthToken() throws SqlException
	{
		String initiate = StringUtil.valueOrDefault(settings.get("InitiateOAuth"), "OFF").trim().toUpperCase();
		if (initiate.equals("OFF"))
		{
			String given = settings.get("OAuthAccessToken");
			if (StringUtil.isNullOrEmpty(given))
			{
				throw OAuthClient.error("OAuthAccessToken is required when InitiateOAuth is OFF"
						+ " (or set InitiateOAuth to REFRESH or GETANDREFRESH to get one).", null);
			}
			return given;
		}
		if (accessToken == null)
		{
			Properties saved = readSaved();
			accessToken = firstOf(saved.getProperty("OAuthAccessToken"), settings.get("OAuthAccessToken"));
			refreshToken = firstOf(saved.getProperty("OAuthRefreshToken"), settings.get("OAuthRefreshToken"));
			boolean fromFile = !StringUtil.isNullOrEmpty(saved.getProperty("OAuthAccessToken"));
			expiresIn = StringUtil.valueOrDefault(fromFile ? saved.getProperty("OAuthExpiresIn") : settings.get("OAuthExpiresIn"), "");
			timestamp = parseLong(fromFile ? saved.getProperty("OAuthTokenTimestamp") : settings.get("OAuthTokenTimestamp"));
		}
		if (!StringUtil.isNullOrEmpty(accessToken) && !renew && !expiring())
		{
			publish();
			return accessToken;
		}
		OAuthRequestParams request = newRequest();
		if (!StringUtil.isNullOrEmpty(refreshToken))
		{
			request.setGrantType("REFRESH");
			request.setRefreshToken(refreshToken);
		}
		else if (initiate.equals("GETANDREFRESH") && !StringUtil.isNullOrEmpty(settings.get("OAuthVerifier")))
		{
			request.setGrantType("CODE");
			request.setVerifier(settings.get("OAuthVerifier"));
			request.setCallbackUrl(callbackUrl());
		}
		else if (!StringUtil.isNullOrEmpty(accessToken))
		{
			throw OAuthClient.error("The OAuth access token has expired and there is no OAuthRefreshToken to refresh it.", null);
		}
		else
		{
			throw OAuthClient.error("No OAuth access token: give OAuthAccessToken or OAuthRefreshToken, or with InitiateOAuth=GETANDREFRESH"
					+ " the OAuthVerifier got from the authorization URL (GetOAuthAuthorizationURL).", null);
		}
		OAuthClient.fetchOAuth2Token(request, connection, true);
		remember(request.getAccessToken(), request.getRefreshToken(), (String) request.getResponseValues().get("expires_in"));
		save();
		return accessToken;
	}

	/** AuthScheme=OAuthJWT: a JWT signed with the service account's key, exchanged for a token. */
	private Map<String, String> jwtToken() throws SqlException
	{
		String certType = StringUtil.valueOrDefault(settings.get("OAuthJWTCertType"), "GOOGLEJSON").trim().toUpperCase();
		String cert = settings.get("OAuthJWTCert");
		if (StringUtil.isNullOrEmpty(cert))
		{
			throw OAuthClient.error("OAuthJWTCert is required with AuthScheme=OAuthJWT: the service account's key.", null);
		}
		String issuer = settings.get("OAuthJWTIssuer");
		String audience = GOOGLE_TOKEN_URL;
		String keyId = null;
		java.security.PrivateKey key;
		if (certType.startsWith("GOOGLEJSON"))
		{
			Object json = JsonValueReader.parse(certType.equals("GOOGLEJSON") ? StringUtil.readFile(cert) : cert);
			String pem = text(json, "private_key");
			if (StringUtil.isNullOrEmpty(pem))
			{
				throw OAuthClient.error("The Google JSON key has no private_key.", null);
			}
			PrivateKeyData data = new PrivateKeyData();
			try
			{
				PemKeyReader.readInto(data, pem);
			}
			catch (DriverException e)
			{
				throw ExceptionFactory.wrap(e, new ErrorInfo2(ErrorCategory.OAUTH, OAuthClient.TOKEN_ERROR,
						"Could not read the private_key of the Google JSON key: " + e.getMessage()));
			}
			key = data.privateKey;
			issuer = firstOf(issuer, text(json, "client_email"));
			audience = firstOf(text(json, "token_uri"), audience);
			keyId = text(json, "private_key_id");
		}
		else
		{
			key = OAuthClient.readSigningKey(certType, cert, settings.get("OAuthJWTCertPassword"));
		}
		if (StringUtil.isNullOrEmpty(issuer))
		{
			throw OAuthClient.error("OAuthJWTIssuer is required: the service account's email.", null);
		}
		long now = System.currentTimeMillis() / 1000;
		long validity = StringUtil.toInt(settings.get("OAuthJWTValidityTime"), 3600);
		JsonObjectWriter header = new JsonObjectWriter(this, this);
		header.beginObject();
		header.writeParam("alg", "RS256", JsonObjectWriter.STRING);
		header.writeParam("typ", "JWT", JsonObjectWriter.STRING);
		header.writeParam("kid", keyId, JsonObjectWriter.STRING);
		header.endObject();
		JsonObjectWriter claims = new JsonObjectWriter(this, this);
		claims.beginObject();
		claims.writeParam("iss", issuer, JsonObjectWriter.STRING);
		claims.writeParam("scope", oauthParams.get("scope"), JsonObjectWriter.STRING);
		claims.writeParam("aud", audience, JsonObjectWriter.STRING);
		claims.writeParam("exp", String.valueOf(now + validity), JsonObjectWriter.RAW);
		claims.writeParam("iat", String.valueOf(now), JsonObjectWriter.RAW);
		String subject = settings.get("OAuthJWTSubject");
		claims.writeParam("sub", StringUtil.isNullOrEmpty(subject) ? null : subject, JsonObjectWriter.STRING);
		claims.endObject();

		OAuthRequestParams request = newRequest();
		request.setGrantType("JWT");
		request.setAssertion(OAuthClient.createJwt(header.getText(), claims.getText(), key, "RS256"));
		request.setClientId("");
		OAuthClient.fetchOAuth2Token(request, connection, true);
		return values(request);
	}

	/** AuthScheme=GCPInstanceAccount: the token of the machine's service account, from the metadata server. */
	private Map<String, String> metadataToken() throws SqlException
	{
		String base = trimSlash(System.getProperty(GCP_METADATA_PROPERTY, GCP_METADATA_DEFAULT));
		UploadRequest request = new UploadRequest(null, connection);
		String scope = oauthParams.get("scope");
		request.setUrl(base + "/computeMetadata/v1/instance/service-accounts/default/token"
				+ (StringUtil.isNullOrEmpty(scope) ? "" : "?scopes=" + StringUtil.urlEncode(scope.replace(' ', ','))));
		request.setHeader("Metadata-Flavor", "Google");
		return answered(OAuthClient.send(request, "GET"), "the GCP metadata server");
	}

	/** Exchanges a subject token for an access token at Google's STS (workload identity federation). */
	private Map<String, String> exchange(String subjectToken, String subjectTokenType) throws SqlException
	{
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("grant_type", TOKEN_EXCHANGE_GRANT);
		form.put("audience", audience());
		form.put("scope", StringUtil.valueOrDefault(oauthParams.get("scope"), "https://www.googleapis.com/auth/cloud-platform"));
		form.put("requested_token_type", "urn:ietf:params:oauth:token-type:access_token");
		form.put("subject_token", subjectToken);
		form.put("subject_token_type", subjectTokenType);
		UploadRequest request = new UploadRequest(null, connection);
		String sts = settings.get("PrivateEndpointNameSts");
		request.setUrl(StringUtil.isNullOrEmpty(sts) ? GOOGLE_STS_URL : withScheme(sts) + "/v1/token");
		request.setContentType("application/x-www-form-urlencoded");
		request.setAccept("application/json");
		request.setBody(OAuthClient.formEncode(form));
		return answered(OAuthClient.send(request, "POST"), "the STS token exchange");
	}

	/** //iam.googleapis.com/projects/P/locations/global/workloadIdentityPools/POOL/providers/PROVIDER */
	private String audience() throws SqlException
	{
		String[] names = { "WorkloadProjectId", "WorkloadPoolId", "WorkloadProviderId" };
		for (String name : names)
		{
			if (StringUtil.isNullOrEmpty(settings.get(name)))
			{
				throw OAuthClient.error(name + " is required with AuthScheme=" + settings.get("AuthScheme") + ".", null);
			}
		}
		return "//iam.googleapis.com/projects/" + settings.get("WorkloadProjectId") + "/locations/global/workloadIdentityPools/"
				+ settings.get("WorkloadPoolId") + "/providers/" + settings.get("WorkloadProviderId");
	}

	/**
	 * The AWS subject token: a GetCallerIdentity request signed (AWS Signature Version 4) with the
	 * credentials of AWSWorkloadIdentityConfig: AuthScheme=AwsRootKeys (AccessKey, SecretKey and
	 * an optional SessionToken) or AwsEC2Roles (the instance's role, from the EC2 metadata service);
	 * Region (us-east-1 by default, the instance's region with AwsEC2Roles).
	 */
	private String awsSubjectToken() throws SqlException
	{
		Map<String, String> config = parseConfig(settings.get("AWSWorkloadIdentityConfig"));
		String accessKey = config.get("AccessKey");
		String secretKey = config.get("SecretKey");
		String sessionToken = config.get("SessionToken");
		String region = config.get("Region");
		String scheme = StringUtil.valueOrDefault(config.get("AuthScheme"), StringUtil.isNullOrEmpty(accessKey) ? "AwsEC2Roles" : "AwsRootKeys");
		if (scheme.equalsIgnoreCase("AwsEC2Roles"))
		{
			String base = trimSlash(System.getProperty(Ec2Metadata.ENDPOINT_PROPERTY, Ec2Metadata.DEFAULT_ENDPOINT));
			UploadRequest tokenRequest = new UploadRequest(null, connection);
			tokenRequest.setUrl(base + "/latest/api/token");
			tokenRequest.setHeader("X-aws-ec2-metadata-token-ttl-seconds", "21600");
			String imdsToken = OAuthClient.send(tokenRequest, "PUT").get(OAuthClient.BODY);
			String role = ec2(base + "/latest/meta-data/iam/security-credentials/", imdsToken).trim().split("\\s+")[0];
			Object credentials = JsonValueReader.parse(ec2(base + "/latest/meta-data/iam/security-credentials/" + role, imdsToken));
			accessKey = text(credentials, "AccessKeyId");
			secretKey = text(credentials, "SecretAccessKey");
			sessionToken = text(credentials, "Token");
			if (StringUtil.isNullOrEmpty(region))
			{
				region = ec2(base + "/latest/meta-data/placement/region", imdsToken).trim();
			}
		}
		else if (!scheme.equalsIgnoreCase("AwsRootKeys"))
		{
			throw OAuthClient.error("The AWSWorkloadIdentityConfig AuthScheme " + scheme + " is not supported: use AwsRootKeys or AwsEC2Roles.", null);
		}
		if (StringUtil.isNullOrEmpty(accessKey) || StringUtil.isNullOrEmpty(secretKey))
		{
			throw OAuthClient.error("AWSWorkloadIdentityConfig needs the AWS AccessKey and SecretKey.", null);
		}
		region = RegionUtil.normalizeRegion(region);
		String host = "sts." + RegionUtil.getRegionDomain(region);
		String query = "Action=GetCallerIdentity&Version=2011-06-15";
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String amzDate = format.format(new Date());
		String day = amzDate.substring(0, 8);

		Map<String, String> headers = new java.util.TreeMap<String, String>();
		headers.put("host", host);
		headers.put("x-amz-date", amzDate);
		headers.put("x-goog-cloud-target-resource", audience());
		if (!StringUtil.isNullOrEmpty(sessionToken))
		{
			headers.put("x-amz-security-token", sessionToken);
		}
		StringBuilder canonicalHeaders = new StringBuilder();
		for (Map.Entry<String, String> h : headers.entrySet())
		{
			canonicalHeaders.append(h.getKey()).append(':').append(h.getValue().trim()).append('\n');
		}
		String signedHeaders = String.join(";", headers.keySet());
		String canonicalRequest = "POST\n/\n" + query + "\n" + canonicalHeaders + "\n" + signedHeaders + "\n" + hex(sha256(""));
		String scope = day + "/" + region + "/sts/aws4_request";
		String toSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n" + hex(sha256(canonicalRequest));
		byte[] key = hmac(("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), day);
		key = hmac(hmac(hmac(key, region), "sts"), "aws4_request");
		String authorization = "AWS4-HMAC-SHA256 Credential=" + accessKey + "/" + scope + ", SignedHeaders=" + signedHeaders
				+ ", Signature=" + hex(hmac(key, toSign));

		StringBuilder json = new StringBuilder("{\"url\":");
		JsonObjectWriter.quote("https://" + host + "?" + query, json);
		json.append(",\"method\":\"POST\",\"headers\":[{\"key\":\"Authorization\",\"value\":");
		JsonObjectWriter.quote(authorization, json);
		json.append('}');
		for (Map.Entry<String, String> h : headers.entrySet())
		{
			json.append(",{\"key\":");
			JsonObjectWriter.quote(h.getKey(), json);
			json.append(",\"value\":");
			JsonObjectWriter.quote(h.getValue(), json);
			json.append('}');
		}
		json.append("]}");
		return StringUtil.urlEncode(json.toString());
	}

	private String ec2(String url, String imdsToken) throws SqlException
	{
		UploadRequest request = new UploadRequest(null, connection);
		request.setUrl(url);
		if (!StringUtil.isNullOrEmpty(imdsToken))
		{
			request.setHeader("X-aws-ec2-metadata-token", imdsToken);
		}
		Map<String, String> answer = OAuthClient.send(request, "GET");
		if (answer.containsKey(OAuthClient.STATUS))
		{
			throw OAuthClient.error("The EC2 metadata service answered HTTP " + answer.get(OAuthClient.STATUS) + " for " + url + ".", answer.get(OAuthClient.STATUS));
		}
		return answer.containsKey(OAuthClient.BODY) ? answer.get(OAuthClient.BODY) : ResponseMapper.toJson(answer);
	}

	/**
	 * The Azure subject token: a token of the machine's managed identity (AzureWorkloadIdentityConfig
	 * AuthScheme=AzureMSI, the default) from the Azure instance metadata service, for AzureResource
	 * (the app ID URI the pool's provider expects) and, when given, the identity's OAuthClientId.
	 */
	private String azureSubjectToken() throws SqlException
	{
		Map<String, String> config = parseConfig(settings.get("AzureWorkloadIdentityConfig"));
		String scheme = StringUtil.valueOrDefault(config.get("AuthScheme"), "AzureMSI");
		if (!scheme.equalsIgnoreCase("AzureMSI"))
		{
			throw OAuthClient.error("The AzureWorkloadIdentityConfig AuthScheme " + scheme + " is not supported: use AzureMSI.", null);
		}
		String resource = config.get("AzureResource");
		if (StringUtil.isNullOrEmpty(resource))
		{
			throw OAuthClient.error("AzureWorkloadIdentityConfig needs AzureResource: the application ID URI the workload identity provider expects.", null);
		}
		String base = trimSlash(System.getProperty(AZURE_METADATA_PROPERTY, AZURE_METADATA_DEFAULT));
		String url = base + "/metadata/identity/oauth2/token?api-version=2018-02-01&resource=" + StringUtil.urlEncode(resource);
		if (!StringUtil.isNullOrEmpty(config.get("OAuthClientId")))
		{
			url += "&client_id=" + StringUtil.urlEncode(config.get("OAuthClientId"));
		}
		UploadRequest request = new UploadRequest(null, connection);
		request.setUrl(url);
		request.setHeader("Metadata", "true");
		request.setAccept("application/json");
		return answered(OAuthClient.send(request, "GET"), "the Azure instance metadata service").get("access_token");
	}

	// ------------------------------------------------------------------ the operation

	/**
	 * Runs the OAuth operation named by the context's Operation: googleauthGetUserAuthorizationURL
	 * answers the URL (the inputs Scope, CallbackURL, Prompt, AccessType, State);
	 * googleauthGetOAuthAccessToken gets a token with the grant_type input: CODE exchanges the
	 * Verifier, REFRESH the OAuthRefreshToken; it answers OAuthAccessToken, OAuthRefreshToken and
	 * ExpiresIn.
	 */
	public synchronized void execute(ExecutionContext4 context) throws SqlException
	{
		if (connection == null)
		{
			connection = OAuthClient.connectionOf(context);
		}
		InsertedRow props = connection == null ? new SchemaConnection(new LogTarget("oauth")) : copyOf(connection);
		InsertedRow inputs = context.getCurrentValue();
		String[] names = inputs.getNames();
		for (int i = 0; i < names.length; i++)
		{
			if (!StringUtil.isNullOrEmpty(inputs.get(names[i])))
			{
				props.set(names[i], inputs.get(names[i]));
			}
		}
		if (!configure(props))
		{
			return;
		}
		settings = props;
		oauthParams = context.newValue();
		oauthParams.set("IsCDataOAuth", String.valueOf(StringUtil.isNullOrEmpty(settings.get("OAuthClientId"))));
		validate();

		String operation = StringUtil.valueOrDefault(settings.get("Operation"), "");
		if (operation.toLowerCase().endsWith("getuserauthorizationurl"))
		{
			Map<String, String> query = new LinkedHashMap<String, String>();
			query.put("client_id", clientId());
			query.put("redirect_uri", callbackUrl());
			query.put("response_type", "code");
			query.put("scope", oauthParams.get("scope"));
			query.put("access_type", StringUtil.valueOrDefault(settings.get("AccessType"), "OFFLINE").toLowerCase());
			query.put("prompt", StringUtil.valueOrDefault(settings.get("Prompt"), "SELECT_ACCOUNT").toLowerCase().replace(' ', '_'));
			if (!StringUtil.isNullOrEmpty(settings.get("State")))
			{
				query.put("state", settings.get("State"));
			}
			String auth = settings.get("PrivateEndpointNameAuthUrl");
			context.setText("URL", (StringUtil.isNullOrEmpty(auth) ? GOOGLE_AUTH_URL : withScheme(auth) + "/o/oauth2/auth")
					+ "?" + OAuthClient.formEncode(query));
			context.flush();
			return;
		}
		OAuthRequestParams request = newRequest();
		if (StringUtil.equalsIgnoreCase(settings.get("grant_type"), "REFRESH"))
		{
			request.setGrantType("REFRESH");
			request.setRefreshToken(settings.get("OAuthRefreshToken"));
		}
		else
		{
			request.setGrantType("CODE");
			request.setVerifier(firstOf(settings.get("Verifier"), settings.get("OAuthVerifier")));
			request.setCallbackUrl(callbackUrl());
		}
		OAuthClient.fetchOAuth2Token(request, connection, true);
		String expires = StringUtil.valueOrDefault((String) request.getResponseValues().get("expires_in"), "");
		remember(request.getAccessToken(), request.getRefreshToken(), expires);
		if (!StringUtil.equalsIgnoreCase(settings.get("InitiateOAuth"), "OFF"))
		{
			save();
		}
		context.setText("OAuthAccessToken", request.getAccessToken());
		context.setText("OAuthRefreshToken", request.getRefreshToken());
		context.setText("ExpiresIn", expires);
		context.flush();
	}

	// ------------------------------------------------------------------ ITokenProvider

	public synchronized void clearCurrent()
	{
		renew = true;
	}

	public synchronized void clearAll()
	{
		accessToken = null;
		refreshToken = null;
		expiresIn = "";
		timestamp = 0;
		renew = true;
		if (connection == null)
		{
			return;
		}
		try
		{
			InsertedRow props = copyOf(connection);
			configure(props);
			String location = props.get("OAuthSettingsLocation");
			if (StringUtil.isNullOrEmpty(location))
			{
				return;
			}
			if (location.startsWith("memory://"))
			{
				synchronized (MEMORY)
				{
					MEMORY.remove(location);
				}
			}
			else
			{
				new File(location).delete();
			}
		}
		catch (SqlException e)
		{
			// nothing saved to clear
		}
	}

	// ------------------------------------------------------------------ helpers

	private OAuthRequestParams newRequest() throws SqlException
	{
		OAuthRequestParams request = OAuthRequestParams.create(new SchemaConnection(new LogTarget("oauth")), null);
		request.setClientId(clientId());
		request.setClientSecret(settings.get("OAuthClientSecret"));
		String endpoint = settings.get("PrivateEndpointNameAccessTokenUrl");
		request.setTokenUrl(StringUtil.isNullOrEmpty(endpoint) ? GOOGLE_TOKEN_URL : withScheme(endpoint) + "/token");
		if (!StringUtil.isNullOrEmpty(oauthParams.get("scope")))
		{
			request.getParams().put("scope", oauthParams.get("scope"));
		}
		return request;
	}

	private String clientId() throws SqlException
	{
		String id = settings.get("OAuthClientId");
		if (StringUtil.isNullOrEmpty(id) && !StringUtil.equalsIgnoreCase(settings.get("AuthScheme"), "OAuthJWT"))
		{
			throw OAuthClient.error("OAuthClientId and OAuthClientSecret are required: the embedded OAuth application is not available,"
					+ " so use a custom OAuth application's.", null);
		}
		return id;
	}

	private String callbackUrl()
	{
		return StringUtil.valueOrDefault(settings.get("CallbackURL"), DEFAULT_CALLBACK_URL);
	}

	private Map<String, String> values(OAuthRequestParams request)
	{
		Map<String, String> values = new HashMap<String, String>();
		for (Object key : request.getResponseValues().keySet())
		{
			values.put(String.valueOf(key), String.valueOf(request.getResponseValues().get(key)));
		}
		values.put("access_token", request.getAccessToken());
		return values;
	}

	/** The answer of a token source, or the error it answered as an OAUTH error. */
	private static Map<String, String> answered(Map<String, String> answer, String source) throws SqlException
	{
		if (StringUtil.isNullOrEmpty(answer.get("access_token")))
		{
			String why = firstOf(answer.get("error_description"), firstOf(answer.get("error"), answer.get(OAuthClient.BODY)));
			throw OAuthClient.error("Failed to get the access token from " + source
					+ (StringUtil.isNullOrEmpty(why) ? "" : ": " + why)
					+ (answer.containsKey(OAuthClient.STATUS) ? " (HTTP " + answer.get(OAuthClient.STATUS) + ")." : "."), answer.get(OAuthClient.STATUS));
		}
		return answer;
	}

	/** Keeps the token got and sets it on the connection. */
	private void remember(String token, String refresh, String lifetime)
	{
		accessToken = token;
		if (!StringUtil.isNullOrEmpty(refresh))
		{
			refreshToken = refresh;
		}
		expiresIn = lifetime == null ? "" : lifetime;
		timestamp = System.currentTimeMillis();
		renew = false;
		publish();
	}

	private void publish()
	{
		if (connection == null)
		{
			return;
		}
		connection.setProperty("OAuthAccessToken", accessToken);
		if (!StringUtil.isNullOrEmpty(refreshToken))
		{
			connection.setProperty("OAuthRefreshToken", refreshToken);
		}
		connection.setProperty("OAuthExpiresIn", expiresIn);
		connection.setProperty("OAuthTokenTimestamp", timestamp == 0 ? "" : String.valueOf(timestamp));
	}

	/** True when the token's lifetime is known and ends within a minute. */
	private boolean expiring()
	{
		if (StringUtil.isNullOrEmpty(expiresIn))
		{
			return false;
		}
		return System.currentTimeMillis() + EXPIRY_MARGIN >= timestamp + parseLong(expiresIn) * 1000;
	}

	private Properties readSaved() throws SqlException
	{
		Properties saved = new Properties();
		String location = settings.get("OAuthSettingsLocation");
		if (StringUtil.isNullOrEmpty(location))
		{
			return saved;
		}
		if (location.startsWith("memory://"))
		{
			synchronized (MEMORY)
			{
				if (MEMORY.containsKey(location))
				{
					saved.putAll(MEMORY.get(location));
				}
			}
			return saved;
		}
		File file = new File(location);
		if (file.isFile())
		{
			try (InputStream in = new FileInputStream(file))
			{
				saved.load(in);
			}
			catch (Exception e)
			{
				throw ExceptionFactory.wrap(e, new ErrorInfo2(ErrorCategory.OAUTH, OAuthClient.TOKEN_ERROR,
						"Could not read the OAuth settings from " + location + ": " + e.getMessage()));
			}
		}
		return saved;
	}

	/** Saves the tokens in OAuthSettingsLocation. */
	private void save() throws SqlException
	{
		String location = settings.get("OAuthSettingsLocation");
		if (StringUtil.isNullOrEmpty(location))
		{
			return;
		}
		Properties saved = new Properties();
		saved.setProperty("OAuthAccessToken", accessToken == null ? "" : accessToken);
		saved.setProperty("OAuthRefreshToken", refreshToken == null ? "" : refreshToken);
		saved.setProperty("OAuthExpiresIn", expiresIn);
		saved.setProperty("OAuthTokenTimestamp", String.valueOf(timestamp));
		if (location.startsWith("memory://"))
		{
			synchronized (MEMORY)
			{
				MEMORY.put(location, saved);
			}
			return;
		}
		File file = new File(location);
		try
		{
			if (file.getParentFile() != null)
			{
				file.getParentFile().mkdirs();
			}
			try (OutputStream out = new FileOutputStream(file))
			{
				saved.store(out, "OAuth settings");
			}
		}
		catch (Exception e)
		{
			throw ExceptionFactory.wrap(e, new ErrorInfo2(ErrorCategory.OAUTH, OAuthClient.TOKEN_ERROR,
					"Could not save the OAuth settings to " + location + ": " + e.getMessage()));
		}
	}

	/** The connection's properties (with their defaults) as an item. */
	private static InsertedRow copyOf(ConnectionSettings2 connection) throws SqlException
	{
		InsertedRow props = new SchemaConnection(new LogTarget("connection"));
		for (String name : connection.getPropertyNames())
		{
			String value = connection.get(name);
			if (value != null)
			{
				props.set(name, value);
			}
		}
		return props;
	}

	private static Map<String, String> parseConfig(String text) throws SqlException
	{
		Map<String, String> config = new java.util.TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		PropertyParser parser = new PropertyParser(text);
		for (PropertyEntry e = parser.next(); e != null; e = parser.next())
		{
			config.put(e.name, e.value);
		}
		return config;
	}

	private static String text(Object json, String path)
	{
		Object value = JsonValueReader.select(json, path);
		return value instanceof String ? (String) value : null;
	}

	private static String firstOf(String first, String second)
	{
		return StringUtil.isNullOrEmpty(first) ? second : first;
	}

	private static long parseLong(String value)
	{
		try
		{
			return value == null ? 0 : Long.parseLong(value.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private static String withScheme(String endpoint)
	{
		String e = trimSlash(endpoint.trim());
		return e.contains("://") ? e : "https://" + e;
	}

	private static String trimSlash(String url)
	{
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	private static byte[] sha256(String text) throws SqlException
	{
		return ConnectionStringParser.digest("SHA-256", text.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] hmac(byte[] key, String text) throws SqlException
	{
		return ConnectionStringParser.hmac("HmacSHA256", key, text.getBytes(StandardCharsets.UTF_8));
	}

	private static String hex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
		{
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
