package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bigquerystub.BigQueryStub;
import bigquerystub.TokenStub;
import cdata.jdbc.googlebigquery.GoogleBigQueryConnection;
import com.google.gson.JsonObject;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 9, authentication: the access token each AuthScheme gets, against the token stand-in
 * (token endpoint, STS and metadata servers on 127.0.0.1), and that the driver's queries carry it (the
 * BigQuery stand-in takes only the tokens the token stand-in issued): OAuth with the token given or refreshed
 * (saved in OAuthSettingsLocation, refreshed when it expires), OAuthJWT (the signed JWT's header and
 * claims), GCPInstanceAccount, AWSWorkloadIdentity and AzureWorkloadIdentity; a refused token is an
 * error that reaches JDBC as an SQLException; Kerberos without a KDC fails cleanly.
 */
public class AuthTest {
    private TokenStub stub;
    private BigQueryStub bigquery;
    private File dir;

    @Before
    public void start() throws Exception {
        stub = new TokenStub(0);
        stub.addClient("client-1", "secret-1");
        stub.addRefreshToken("refresh-1");
        bigquery = new BigQueryStub(0, "auth-project");
        bigquery.setTokenCheck(stub::isIssued);
        dir = Files.createTempDirectory("authtest").toFile();
        System.setProperty(OAuthTokenProvider.GCP_METADATA_PROPERTY, stub.getEndpoint());
        System.setProperty(OAuthTokenProvider.AZURE_METADATA_PROPERTY, stub.getEndpoint());
        System.setProperty(Ec2Metadata.ENDPOINT_PROPERTY, stub.getEndpoint());
    }

    @After
    public void stop() {
        stub.stop();
        bigquery.stop();
        System.clearProperty(OAuthTokenProvider.GCP_METADATA_PROPERTY);
        System.clearProperty(OAuthTokenProvider.AZURE_METADATA_PROPERTY);
        System.clearProperty(Ec2Metadata.ENDPOINT_PROPERTY);
    }

    private static OAuthTokenProvider provider(ConnectionSettings2 settings) {
        OAuthTokenProvider provider = new BigQueryOAuthSettings();
        provider.setConnection(settings);
        return provider;
    }

    /** A SELECT through the driver with these auth settings: the stand-in answers only an issued token. */
    private void queryThroughDriver(String auth) throws Exception {
        try (GoogleBigQueryConnection conn = new GoogleBigQueryConnection(new ConnectionSettings2("ProjectId=auth-project;"
                + "PrivateEndpointNameBigQuery=" + bigquery.getEndpoint() + ";" + auth));
                ResultSet rs = conn.createStatement().executeQuery("SELECT 1")) {
            assertTrue(rs.next());
        }
    }

    private ConnectionSettings2 refreshing(String location) throws Exception {
        return new ConnectionSettings2("AuthScheme=OAuth;InitiateOAuth=REFRESH;OAuthClientId=client-1;OAuthClientSecret=secret-1;"
                + "OAuthRefreshToken=refresh-1;OAuthSettingsLocation=" + location + ";PrivateEndpointNameAccessTokenUrl=" + stub.getEndpoint());
    }

    private long tokenRequests() {
        return stub.getRequests().stream().filter(r -> r.equals("POST /token")).count();
    }

    @Test
    public void oauthTokenGivenIsUsedAsItIs() throws Exception {
        assertEquals("given-token", provider(new ConnectionSettings2("AuthScheme=OAuth;OAuthAccessToken=given-token")).getAccessToken());
        try {
            provider(new ConnectionSettings2("AuthScheme=OAuth")).getAccessToken();
            fail("no token and nothing to get one with");
        } catch (SqlException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("OAuthAccessToken"));
        }
        assertTrue(stub.getRequests().isEmpty());
    }

    @Test
    public void oauthRefreshSavesTokenAndRefreshesItWhenItExpires() throws Exception {
        String location = new File(dir, "OAuthSettings.txt").getPath();
        ConnectionSettings2 settings = refreshing(location);
        OAuthTokenProvider provider = provider(settings);
        String first = provider.getAccessToken();
        assertTrue(stub.isIssued(first));
        assertEquals(first, settings.get("OAuthAccessToken"));
        assertEquals("3600", settings.get("OAuthExpiresIn"));
        assertTrue(new String(Files.readAllBytes(new File(location).toPath()), StandardCharsets.UTF_8).contains(first));
        // still valid: kept, and a new connection reads it from OAuthSettingsLocation
        assertEquals(first, provider.getAccessToken());
        assertEquals(first, provider(refreshing(location)).getAccessToken());
        assertEquals(1, tokenRequests());
        // a token that expires within the minute is refreshed
        stub.setExpiresIn(30);
        provider.clearCurrent();
        String second = provider.getAccessToken();
        String third = provider.getAccessToken();
        assertNotEquals(first, second);
        assertNotEquals(second, third);
        assertTrue(stub.isIssued(third));
        assertEquals(3, tokenRequests());
    }

    @Test
    public void refusedTokenIsAnSQLException() throws Exception {
        ConnectionSettings2 settings = new ConnectionSettings2("AuthScheme=OAuth;InitiateOAuth=GETANDREFRESH;OAuthClientId=client-1;"
                + "OAuthClientSecret=secret-1;OAuthRefreshToken=revoked;OAuthSettingsLocation=memory://refused;"
                + "PrivateEndpointNameAccessTokenUrl=" + stub.getEndpoint());
        try {
            provider(settings).getAccessToken();
            fail("a revoked refresh token was accepted");
        } catch (ErrorChainException e) {
            SQLException sql = new SqlExceptionFactory2().toSqlException(e);
            assertTrue(sql.getMessage(), sql.getMessage().contains("invalid_grant: Token has been expired or revoked"));
            assertEquals(OAuthClient.TOKEN_ERROR, sql.getErrorCode());
        }
    }

    @Test
    public void oauthJwtSendsSignedJwtWithItsHeaderAndClaims() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair key = generator.generateKeyPair();
        String email = "sa@stub-project.iam.gserviceaccount.com";
        String pem = ("-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'})
                .encodeToString(key.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n").replace("\n", "\\n");
        File keyFile = new File(dir, "key.json");
        Files.write(keyFile.toPath(), ("{\"type\": \"service_account\", \"private_key_id\": \"kid-1\", \"private_key\": \"" + pem
                + "\", \"client_email\": \"" + email + "\", \"token_uri\": \"https://oauth2.googleapis.com/token\"}").getBytes(StandardCharsets.UTF_8));
        String connection = "AuthScheme=OAuthJWT;OAuthJWTCert=" + keyFile.getPath() + ";OAuthJWTSubject=user@example.com;"
                + "PrivateEndpointNameAccessTokenUrl=" + stub.getEndpoint();

        stub.addServiceAccount(email, key.getPublic());
        long before = System.currentTimeMillis() / 1000;
        queryThroughDriver(connection);
        JsonObject header = stub.getLastJwtHeader();
        JsonObject claims = stub.getLastJwtClaims();
        assertEquals("RS256", header.get("alg").getAsString());
        assertEquals("JWT", header.get("typ").getAsString());
        assertEquals("kid-1", header.get("kid").getAsString());
        assertEquals(email, claims.get("iss").getAsString());
        assertEquals("user@example.com", claims.get("sub").getAsString());
        assertEquals("https://oauth2.googleapis.com/token", claims.get("aud").getAsString());
        assertEquals("https://www.googleapis.com/auth/bigquery https://www.googleapis.com/auth/drive", claims.get("scope").getAsString());
        long iat = claims.get("iat").getAsLong();
        assertTrue(iat >= before && iat <= before + 5);
        assertEquals(iat + 3600, claims.get("exp").getAsLong());

        // the stand-in checks the signature with the public half: another key's JWT is refused
        stub.addServiceAccount(email, generator.generateKeyPair().getPublic());
        try {
            provider(new ConnectionSettings2(connection)).getAccessToken();
            fail("a JWT signed with another key was accepted");
        } catch (SqlException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("Invalid JWT Signature"));
        }
    }

    @Test
    public void gcpInstanceAccountAsksTheMetadataServer() throws Exception {
        queryThroughDriver("AuthScheme=GCPInstanceAccount");
        assertEquals("GET /computeMetadata/v1/instance/service-accounts/default/token", stub.getRequests().get(0));
    }

    private static final String POOL = ";WorkloadProjectId=123456;WorkloadPoolId=pool-1;WorkloadProviderId=provider-1;PrivateEndpointNameSts=";

    @Test
    public void awsWorkloadIdentityExchangesSignedCallerIdentityAtSts() throws Exception {
        stub.addAwsKey("AKIASTUB", "stub-secret");
        queryThroughDriver("AuthScheme=AWSWorkloadIdentity" + POOL + stub.getEndpoint()
                + ";AWSWorkloadIdentityConfig=\"AuthScheme=AwsRootKeys;AccessKey=AKIASTUB;SecretKey=stub-secret;Region=us-east-1\"");
        // the instance role of the EC2 metadata service
        assertTrue(stub.isIssued(provider(new ConnectionSettings2("AuthScheme=AWSWorkloadIdentity" + POOL + stub.getEndpoint()
                + ";AWSWorkloadIdentityConfig=AuthScheme=AwsEC2Roles")).getAccessToken()));
        // the STS checks the request's signature
        try {
            provider(new ConnectionSettings2("AuthScheme=AWSWorkloadIdentity" + POOL + stub.getEndpoint()
                    + ";AWSWorkloadIdentityConfig=\"AccessKey=AKIASTUB;SecretKey=wrong\"")).getAccessToken();
            fail("a wrongly signed request was exchanged");
        } catch (SqlException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("signature does not match"));
        }
    }

    @Test
    public void azureWorkloadIdentityExchangesManagedIdentityTokenAtSts() throws Exception {
        queryThroughDriver("AuthScheme=AzureWorkloadIdentity" + POOL + stub.getEndpoint()
                + ";AzureWorkloadIdentityConfig=AzureResource=api://gcp-workload-pool");
        assertTrue(stub.getRequests().contains("GET /metadata/identity/oauth2/token"));
        assertTrue(stub.getRequests().contains("POST /v1/token"));
    }

    @Test
    public void kerberosWithoutKdcFailsAndRestoresTheSettings() {
        System.setProperty("java.security.krb5.realm", "BEFORE.EXAMPLE");
        System.clearProperty("java.security.krb5.kdc");
        KerberosAuthenticator kerberos = new KerberosAuthenticator() {
            public byte[] processInitToken(byte[] input) {
                return null;
            }

            public void logMessage(String value) {
            }
        };
        try {
            kerberos.getKerberosToken("user@EXAMPLE.COM", "", "password", "HTTP/bigquery.example.com", "", "EXAMPLE.COM", "kdc.invalid", false);
            fail("a Kerberos token without a KDC");
        } catch (DriverException expected) {
            assertEquals("Cannot get Kerberos authentication token.", expected.getMessage());
            assertTrue(expected.getCause() instanceof javax.security.auth.login.LoginException);
        } finally {
            assertEquals("BEFORE.EXAMPLE", System.getProperty("java.security.krb5.realm"));
            assertEquals(null, System.getProperty("java.security.krb5.kdc"));
            System.clearProperty("java.security.krb5.realm");
        }
        assertEquals(null, kerberos.getOutToken());
    }
}
