package ZenteVan;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bigquerystub.BigQueryStub;
import bigquerystub.TokenStub;
import cdata.jdbc.googlebigquery.GoogleBigQueryConnection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 9 through the driver: the token each request carries, a refused token, Kerberos without a KDC. */
public class AuthDriverTest {
    private BigQueryStub bigquery;
    private TokenStub tokens;

    @Before
    public void start() throws Exception {
        bigquery = new BigQueryStub(0, "auth-project");
        tokens = new TokenStub(0);
        tokens.addClient("client-1", "secret-1");
        tokens.addRefreshToken("refresh-1");
        bigquery.setTokenCheck(tokens::isIssued);
    }

    @After
    public void stop() {
        bigquery.stop();
        tokens.stop();
    }

    private ConnectionSettings2 settings(String refreshToken) throws Exception {
        return new ConnectionSettings2("ProjectId=auth-project;PrivateEndpointNameBigQuery=" + bigquery.getEndpoint()
                + ";AuthScheme=OAuth;InitiateOAuth=REFRESH;OAuthClientId=client-1;OAuthClientSecret=secret-1;OAuthRefreshToken="
                + refreshToken + ";OAuthSettingsLocation=memory://auth-" + refreshToken
                + ";PrivateEndpointNameAccessTokenUrl=" + tokens.getEndpoint());
    }

    @Test
    public void refreshedTokenIsWhatTheQueriesCarry() throws Exception {
        ConnectionSettings2 settings = settings("refresh-1");
        try (GoogleBigQueryConnection conn = new GoogleBigQueryConnection(settings)) {
            try (ResultSet rs = conn.createStatement().executeQuery("SELECT 1")) {
                assertTrue(rs.next());
            }
            assertTrue(tokens.isIssued(settings.get("OAuthAccessToken")));
        }
    }

    @Test
    public void refusedTokenReachesTheCallerAsSQLException() throws Exception {
        try (GoogleBigQueryConnection conn = new GoogleBigQueryConnection(settings("revoked"))) {
            conn.createStatement().executeQuery("SELECT 1");
            fail("a revoked refresh token was accepted");
        } catch (SQLException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("invalid_grant"));
        }
    }

    @Test
    public void kerberosTokenNeedsAKdc() throws Exception {
        ConnectionSettings2 settings = settings("refresh-1");
        settings.setProperty("KerberosSPN", "bigquery.example.com");
        GoogleBigQueryConnection conn = new GoogleBigQueryConnection(settings);
        try {
            conn.run();
            fail("a Kerberos token without credentials");
        } catch (org.ietf.jgss.GSSException expected) {
            // no realm configured (BAD_NAME) or no ticket (NO_CRED): either way no token
        }
        assertNull(settings.get("kerberostoken"));
    }
}
