/*
 * Obtains Cognito tokens and temporary AWS credentials through HTTP JSON calls. The constructor
 * copies settings into a private property set and derives the pool id parts and an optional secret
 * hash; authenticate then runs either plain password auth or an SRP exchange, and storeAuthResult
 * keeps the returned tokens. fetchCredentials calls authenticate first, because it exchanges the
 * stored id token for an identity id and then for an access key, secret key, session token and
 * expiration. SRP values such as the salt, B and the secret block pass between steps through the
 * config property set.
 */
package ZenteVan;

import java.math.BigInteger;

public class CognitoAuthenticator {
    /**
     * Modulus N for all SRP arithmetic, paired with the generator g = 2 below.
     */
    private static final BigInteger safePrime = new BigInteger(
        "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD1"
            + "29024E088A67CC74020BBEA63B139B22514A08798E3404DD"
            + "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245"
            + "E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
            + "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3D"
            + "C2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F"
            + "83655D23DCA3AD961C62F356208552BB9ED529077096966D"
            + "670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B"
            + "E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9"
            + "DE2BCBF6955817183995497CEA956AE515D2261898FA0510"
            + "15728E5A8AAAC42DAD33170D04507A33A85521ABDF1CBA64"
            + "ECFB850458DBEF0A8AEA71575D060C7DB3970F85A6E1E4C7"
            + "ABF5AE8CDB0933D71E8C94E04A25619DCEE3D2261AD2EE6B"
            + "F12FFA06D98A0864D87602733EC86A64521F2B18177B200C"
            + "BBE117577A615D6C770988C0BAD946E208E24FA074E5AB31"
            + "43DB5BFCE0FD108E4B82D120A93AD2CAFFFFFFFFFFFFFFFF",
        16);
    private static final BigInteger generator = BigInteger.valueOf(2);

    /**
     * Property bag shared by all steps; holds copies of the settings, derived ids and the SRP
     * challenge values.
     */
    private final InsertedRow config;
    private final Settings settings;
    private String accessToken;
    private String expiresIn;
    private String idToken;
    /**
     * Set from the last response that carried one; otherwise kept from a non-empty previous value
     * when one is passed in.
     */
    private String refreshToken;

    /**
     * Temporary credentials, filled only by fetchCredentials and null until it succeeds.
     */
    private String accessKeyId;
    private String secretKey;
    private String sessionToken;
    private String expiration;

    public CognitoAuthenticator(Settings settings) throws SqlException {
        this.settings = settings;
        this.config = new SchemaConnection(new LogTarget("cognito"));
        ConnectionStringParser.populate(config, (ConnectionSettings2) settings.getSettings());

        String region = RegionUtil.normalizeRegion(settings.getValue("AwsCognitoRegion"));
        config.setProperty("AwsUserPoolId", settings.getValue("AwsUserPoolId"));
        config.setProperty("AwsUserPoolClientAppId", settings.getValue("AwsUserPoolClientAppId"));
        config.setProperty("AwsUserPoolClientAppSecret", settings.getValue("AwsUserPoolClientAppSecret"));
        config.setProperty("AwsIdentityPoolId", settings.getValue("AwsIdentityPoolId"));
        config.setProperty("user", settings.getValue("user"));
        config.setProperty("password", settings.getValue("password"));
        config.setProperty("CognitoResolvedRegion", region);
        config.setProperty("authscheme", settings.getValue("authscheme"));

        String userPoolId = config.getProperty("AwsUserPoolId");
        // e.g. us-east-1_abc splits into us-east-1 and abc; an id without an underscore fails
        // before any request, and only the second part is kept.
        String[] parts = StringUtil.split(userPoolId, true, "_");
        if (parts.length < 2) {
            throw ExceptionFactory.create(
                new ErrorInfo2.Builder().setMessage("User Pool Id must match the following format region_id, for example us-east-1_00000000")
                    .setCode(327683).build());
        }

        config.setProperty("UserPoolIdWithoutRegion", parts[1]);
        // Issuer string used as the key under Logins when calling the identity service.
        config.setProperty("FormattedUserPoolId",
            StringUtil.format("cognito-idp.{0}/{1}", new String[]{RegionUtil.getRegionDomain(region), userPoolId}));

        String clientSecret = config.getProperty("AwsUserPoolClientAppSecret");
        // The secret hash is HMAC-SHA256 keyed with the client secret over the user name followed
        // by the client id, then Base64-encoded; with no secret it is not set and requests carry
        // none.
        if (!StringUtil.isEmpty(clientSecret)) {
            config.setProperty("SecretHashBase64Encoded",
                StringUtil.toBase64(ConnectionStringParser.hmac("HmacSHA256", StringUtil.toBytes(clientSecret, "utf-8"),
                    StringUtil.toBytes(config.getProperty("user") + config.getProperty("AwsUserPoolClientAppId"), "utf-8"))));
        }
    }

    public void authenticate() throws SqlException {
        String password = config.getProperty("password");
        // The scheme must equal AwsCognitoSrp exactly to use SRP; any other value uses
        // USER_PASSWORD_AUTH. No previous refresh token is passed, so one is stored only if the
        // response carries it.
        storeAuthResult(null,
            StringUtil.equals(config.getProperty("authscheme"), "AwsCognitoSrp") ? startSrpAuth() : initiateAuth("USER_PASSWORD_AUTH", password));
    }

    public void fetchCredentials() throws SqlException {
        authenticate();
        // GetId runs while this body is built, so the identity id is fetched first, using the id
        // token stored by authenticate.
        RequestExecution request = createRequest("AWSCognitoIdentityService.GetCredentialsForIdentity");
        request.setBody("{\"IdentityId\": \"" + fetchIdentityId() + "\"," + "\"Logins\":{\"" + config.getProperty("FormattedUserPoolId")
            + "\":\"" + idToken + "\"}}");
        String response = new HttpTransport().send(request, "POST");
        try {
            JsonSelector json = parseResponse(response);
            json.select("/json/Credentials/AccessKeyId");
            accessKeyId = json.getValue();

            json.select("/json/Credentials/SecretKey");
            secretKey = json.getValue();

            json.select("/json/Credentials/SessionToken");
            sessionToken = json.getValue();

            json.select("/json/Credentials/Expiration");
            expiration = json.getValue();
        } catch (RuntimeWrapper ex) {
            throw ErrorBuilder.wrap(ex, ErrorCategory.DATA_SOURCE);
        }
    }

    private void storeAuthResult(String previousRefreshToken, String response) throws SqlException {
        try {
            JsonSelector json = parseResponse(response);
            json.select("/json/AuthenticationResult/AccessToken");
            accessToken = json.getValue();

            json.select("/json/AuthenticationResult/ExpiresIn");
            expiresIn = json.getValue();

            json.select("/json/AuthenticationResult/IdToken");
            idToken = json.getValue();

            // A refresh token may be absent from a response, so its presence is checked before
            // selecting it.
            boolean hasRefreshToken = json.exists("/json/AuthenticationResult/RefreshToken");
            if (hasRefreshToken) {
                json.select("/json/AuthenticationResult/RefreshToken");
                refreshToken = json.getValue();
            } else if (!StringUtil.isEmpty(previousRefreshToken)) {
                refreshToken = previousRefreshToken;
            }
        } catch (RuntimeWrapper ex) {
            throw ErrorBuilder.wrap(ex, ErrorCategory.DATA_SOURCE);
        }
    }

    private String initiateAuth(String authFlow, String authValue) throws SqlException {
        JsonDocument doc = new JsonDocument();
        doc.put("/json/AuthFlow", authFlow, JsonSetMode.SET);
        doc.put("/json/AuthParameters/USERNAME", config.getProperty("user"), JsonSetMode.SET);
        // The single auth value is the password or the hex SRP A, depending on the flow; other
        // flows send only the user name.
        if (StringUtil.equals(authFlow, "USER_PASSWORD_AUTH")) {
            doc.put("/json/AuthParameters/PASSWORD", authValue, JsonSetMode.SET);
        } else if (StringUtil.equals(authFlow, "USER_SRP_AUTH")) {
            doc.put("/json/AuthParameters/SRP_A", authValue, JsonSetMode.SET);
        }

        if (!StringUtil.isEmpty(config.getProperty("AwsUserPoolClientAppSecret"))) {
            doc.put("/json/AuthParameters/SECRET_HASH", config.getProperty("SecretHashBase64Encoded"), JsonSetMode.SET);
        }

        doc.put("/json/ClientId", config.getProperty("AwsUserPoolClientAppId"), JsonSetMode.SET);

        RequestExecution request = createRequest("AWSCognitoIdentityProviderService.InitiateAuth");
        request.setBody(doc.toString());
        return new HttpTransport().send(request, "POST");
    }

    private String startSrpAuth() throws SqlException {
        // The private value a is 128 random bytes read as a non-negative number and reduced mod N;
        // A = g^a mod N.
        BigInteger A_key = new BigInteger(1, ConnectionStringParser.randomBytes(128)).mod(safePrime);
        BigInteger A = generator.modPow(A_key, safePrime);
        // A mod N must be non-zero, so this aborts before anything is sent.
        if (A.mod(safePrime).equals(BigInteger.ZERO)) {
            throw ExceptionFactory.create(new ErrorInfo2.Builder().setMessage("A % N cannot be zero").build());
        }

        // The challenge step stores the salt, B, the secret block and the user ids in config,
        // which computeSrpSecret and the signature below read.
        handleSrpChallenge(initiateAuth("USER_SRP_AUTH", A.toString(16)));

        // The same timestamp string is both signed and sent, so it is computed once; the day field
        // is not zero-padded.
        String timestamp = DateTimeValue.now().format("EEE MMM d HH:mm:ss 'UTC' yyyy");
        String secretBlock = config.getProperty("SecretBlock");
        byte[] hkdf = computeSrpSecret(A_key, A);
        // The signature is HMAC-SHA256 keyed with the derived key over the pool id without region,
        // the SRP user id, the decoded secret block and the timestamp, in that order.
        byte[] hmac = ConnectionStringParser.hmac("HmacSHA256", hkdf,
            StringUtil.concat(new byte[][]{StringUtil.toBytes(config.getProperty("UserPoolIdWithoutRegion"), "utf-8"),
                StringUtil.toBytes(config.getProperty("UserIdForSrp"), "utf-8"), StringUtil.fromBase64(secretBlock),
                StringUtil.toBytes(timestamp, "utf-8")}));

        JsonDocument doc = new JsonDocument();
        doc.put("/json/ClientId", config.getProperty("AwsUserPoolClientAppId"), JsonSetMode.SET);
        doc.put("/json/ChallengeName", "PASSWORD_VERIFIER", JsonSetMode.SET);
        doc.put("/json/ChallengeResponses/PASSWORD_CLAIM_SECRET_BLOCK", secretBlock, JsonSetMode.SET);
        doc.put("/json/ChallengeResponses/PASSWORD_CLAIM_SIGNATURE", StringUtil.toBase64(hmac), JsonSetMode.SET);
        doc.put("/json/ChallengeResponses/TIMESTAMP", timestamp, JsonSetMode.SET);
        // Sends the user name returned by the challenge, not the configured user.
        doc.put("/json/ChallengeResponses/USERNAME", config.getProperty("Username"), JsonSetMode.SET);
        if (!StringUtil.isEmpty(config.getProperty("SecretHashBase64Encoded"))) {
            doc.put("/json/ChallengeResponses/SECRET_HASH", config.getProperty("SecretHashBase64Encoded"), JsonSetMode.SET);
        }

        RequestExecution request = createRequest("AWSCognitoIdentityProviderService.RespondToAuthChallenge");
        request.setBody(doc.toString());
        return new HttpTransport().send(request, "POST");
    }

    private void handleSrpChallenge(String response) throws SqlException {
        try {
            JsonSelector json = parseResponse(response);
            json.select("/json/ChallengeParameters/SALT");
            config.setProperty("SaltHex", json.getValue());

            json.select("/json/ChallengeParameters/SECRET_BLOCK");
            config.setProperty("SecretBlock", json.getValue());

            json.select("/json/ChallengeParameters/SRP_B");
            config.setProperty("SRP_B", json.getValue());

            // B mod N must be non-zero, so a bad challenge fails before any key is derived.
            if (new BigInteger(config.getProperty("SRP_B"), 16).mod(safePrime).equals(BigInteger.ZERO)) {
                throw ExceptionFactory.create(new ErrorInfo2.Builder().setMessage("SRP error, B % N cannot be zero").build());
            }

            json.select("/json/ChallengeParameters/USER_ID_FOR_SRP");
            config.setProperty("UserIdForSrp", json.getValue());

            json.select("/json/ChallengeParameters/USERNAME");
            config.setProperty("Username", json.getValue());
        } catch (RuntimeWrapper ex) {
            throw ErrorBuilder.wrap(ex, ErrorCategory.DATA_SOURCE);
        }
    }

    private String fetchIdentityId() throws SqlException {
        try {
            RequestExecution request = createRequest("AWSCognitoIdentityService.GetId");
            request.setBody("{\"IdentityPoolId\": \"" + config.getProperty("AwsIdentityPoolId") + "\"," + "\"Logins\":{\""
                + config.getProperty("FormattedUserPoolId") + "\":\"" + idToken + "\"}}");
            JsonSelector json = parseResponse(new HttpTransport().send(request, "POST"));
            json.select("/json/IdentityId");
            return json.getValue();
        } catch (Exception ex) {
            throw ErrorBuilder.wrap(ex, ErrorCategory.DATA_SOURCE);
        }
    }

    // SRP session key: S = (B - k * g^x) ^ (a + u * x) mod N
    private byte[] computeSrpSecret(BigInteger A_key, BigInteger A) throws SqlException {
        BigInteger B = new BigInteger(config.getProperty("SRP_B"), 16);
        // u is SHA-256 over A's then B's byte forms; toByteArray is two's complement, so a value
        // whose top bit is set gains a leading zero byte that is hashed too.
        byte[] hashedValue = ConnectionStringParser.digest("SHA256", StringUtil.concat(new byte[][]{A.toByteArray(), B.toByteArray()}));

        BigInteger u = new BigInteger(1, hashedValue);
        if (u.equals(BigInteger.ZERO)) {
            throw ExceptionFactory.create(new ErrorInfo2.Builder().setMessage("Hash of A and B cannot be zero").build());
        }

        // Inner hash of pool id without region, SRP user id, a colon and the password; e.g. pool
        // abc, user u1 and password pw hash the text abcu1:pw.
        byte[] usernamePasswordHash =
            ConnectionStringParser.digest("SHA256",
                StringUtil.toBytes(config.getProperty("UserPoolIdWithoutRegion") + config.getProperty("UserIdForSrp") + ":"
                    + config.getProperty("password"), "utf-8"));

        // X holds the parsed salt; its byte form is hashed with the inner hash to give x.
        BigInteger X = new BigInteger(config.getProperty("SaltHex"), 16);
        byte[] xValue = ConnectionStringParser.digest("SHA256", StringUtil.concat(new byte[][]{X.toByteArray(), usernamePasswordHash}));

        BigInteger x = new BigInteger(1, xValue);
        // k is SHA-256 over N's then g's byte forms, read as a non-negative number.
        byte[] paddedHash = ConnectionStringParser.digest("SHA256", StringUtil.concat(new byte[][]{safePrime.toByteArray(), generator.toByteArray()}));

        BigInteger k = new BigInteger(1, paddedHash);
        BigInteger secretBase = k.multiply(generator.modPow(x, safePrime));
        BigInteger difference = B.subtract(secretBase);
        BigInteger exponent = A_key.add(u.multiply(x));
        // modPow accepts the possibly negative difference and returns a value in [0, N).
        BigInteger S = difference.modPow(exponent, safePrime).mod(safePrime);

        // u and S go to the key derivation as their two's-complement byte forms.
        return deriveKey(u.toByteArray(), S.toByteArray());
    }

    // HKDF-style extract and expand to a 16 byte key
    private byte[] deriveKey(byte[] u, byte[] S) throws SqlException {
        byte[] key = ConnectionStringParser.hmac("HmacSHA256", u, S);
        // Only 16 bytes are kept; each HMAC-SHA256 block is 32 bytes, so the loop ends after the
        // first block, with b = 1.
        byte[] hkdf = new byte[16];
        byte[] t = new byte[0];
        int offset = 0;
        for (byte b = 1; offset < 16; b++) {
            // Each block chains the previous block, the fixed label and the counter byte b.
            t = ConnectionStringParser.hmac("HmacSHA256", key,
                StringUtil.concat(new byte[][]{t, StringUtil.toBytes("Caldera Derived Key", "utf-8"), new byte[] { b }}));
            int innerOffset = 0;
            while (innerOffset < t.length && offset < 16) {
                hkdf[offset++] = t[innerOffset++];
            }
        }
        return hkdf;
    }

    private JsonSelector parseResponse(String response) {
        // Builds and evaluates a selector over the raw JSON so callers can select paths under
        // /json.
        JsonSelector json = new JsonSelector();
        json.setEnabled(true);
        json.setOptions("StringProcessingOptions=3");
        json.setSource(response);
        json.evaluate();
        return json;
    }

    private RequestExecution createRequest(String target) throws SqlException {
        UploadRequest request = new UploadRequest(config, (ConnectionSettings2) settings.getSettings());
        request.setContentType("application/x-amz-json-1.1");

        String region = config.getProperty("CognitoResolvedRegion");

        // GetId and GetCredentialsForIdentity go to the cognito-identity host with authorization
        // cleared; every other target goes to cognito-idp.
        boolean usesIdentityEndpoint = (StringUtil.equals(target, "AWSCognitoIdentityService.GetId")
            || StringUtil.equals(target, "AWSCognitoIdentityService.GetCredentialsForIdentity"));
        if (usesIdentityEndpoint) {
            request.setAuthorization(null);
            request.setUrl(StringUtil.format("https://cognito-identity.{0}/", new String[]{RegionUtil.getRegionDomain(region)}));
        } else {
            request.setUrl(StringUtil.format("https://cognito-idp.{0}/", new String[]{RegionUtil.getRegionDomain(region)}));
        }

        // An empty target sends no x-amz-target header.
        if (!StringUtil.isEmpty(target)) {
            request.setHeader("x-amz-target", target);
        }

        return new RequestExecution(request);
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getExpiration() {
        return expiration;
    }
}
