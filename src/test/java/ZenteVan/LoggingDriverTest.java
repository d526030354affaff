package ZenteVan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bigquerystub.BigQueryStub;
import cdata.jdbc.googlebigquery.GoogleBigQueryConnection;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 12 through the driver: a connection opened with Logfile/Verbosity logs its Kerberos failure (Auth, level 3),
 * its statements (Execution, level 1) and its HTTP requests (Protocol, level 2).
 */
public class LoggingDriverTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String kerberosLog(String verbosity) throws Exception {
        File log = new File(dir.getRoot(), "v" + verbosity + ".log");
        ConnectionSettings2 settings = new ConnectionSettings2("ProjectId=p;AuthScheme=OAuth;OAuthAccessToken=t;KerberosSPN=bigquery.example.com;Logfile="
                + log.getPath() + ";Verbosity=" + verbosity);
        try {
            new GoogleBigQueryConnection(settings).run();
        } catch (Exception expected) {
            // no KDC: the failure is logged before it is thrown
        }
        return read(log);
    }

    private static String read(File log) throws Exception {
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static void query(BigQueryStub stub, String path, String body) throws Exception {
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(stub.getEndpoint() + "/bigquery/v2/projects/p/" + path))
                .header("Authorization", "Bearer t").header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private String selectLog(BigQueryStub stub, String logSettings) throws Exception {
        File log = new File(dir.getRoot(), logSettings.replaceAll("\\W", "") + ".log");
        try (GoogleBigQueryConnection c = new GoogleBigQueryConnection(new ConnectionSettings2("ProjectId=p;AuthScheme=OAuth;OAuthAccessToken=t;"
                + "PrivateEndpointNameBigQuery=" + stub.getEndpoint() + ";Logfile=" + log.getPath() + ";" + logSettings));
                Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT name FROM ds.people WHERE id = 2")) {
            assertTrue(rs.next());
        }
        return read(log);
    }

    @Test
    public void theLogfileGetsStatementsAndRequests() throws Exception {
        BigQueryStub stub = new BigQueryStub(0, "p");
        try {
            query(stub, "datasets", "{\"datasetReference\":{\"projectId\":\"p\",\"datasetId\":\"ds\"}}");
            query(stub, "queries", "{\"useLegacySql\":false,\"query\":\"CREATE TABLE ds.people (id INT64, name STRING)\"}");
            query(stub, "queries", "{\"useLegacySql\":false,\"query\":\"INSERT INTO ds.people (id, name) VALUES (2, 'bob')\"}");
            String v1 = selectLog(stub, "Verbosity=1");
            assertTrue(v1, v1.contains("[Execution] Executing query: [SELECT name FROM ds.people WHERE id = 2]"));
            assertFalse(v1, v1.contains("[Protocol]"));
            String v2 = selectLog(stub, "Verbosity=2");
            assertTrue(v2, v2.contains("[Protocol] Sending request: POST " + stub.getEndpoint() + "/bigquery/v2/projects/p/"));
            assertTrue(v2, v2.contains("[Protocol] Received response: 200"));
            String execution = selectLog(stub, "Verbosity=2;LogModules=Execution");
            assertTrue(execution, execution.contains("[Execution] ") && !execution.contains("[Protocol]"));
        } finally {
            stub.stop();
        }
    }

    @Test
    public void verbosityDecidesWhatTheLogfileGets() throws Exception {
        String text = kerberosLog("3");
        assertTrue(text, text.contains("[Auth] "));
        assertFalse(kerberosLog("2").contains("[Auth] "));
    }
}
