package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bigquerystub.BigQueryStub;
import cdata.jdbc.googlebigquery.GoogleBigQueryConnection;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A dataset's own procedure run by EXEC and CALL, and a join whose columns repeat a name, through the driver. */
public class RoutinesAndStandInTest {
    private static BigQueryStub stub;
    private static GoogleBigQueryConnection conn;

    @BeforeClass
    public static void start() throws Exception {
        stub = new BigQueryStub(0, "proj");
        post("/datasets", "{\"datasetReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\"}}");
        post("/datasets/ds/tables", "{\"tableReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\",\"tableId\":\"people\"},\"schema\":{\"fields\":["
                + "{\"name\":\"id\",\"type\":\"INTEGER\"},{\"name\":\"name\",\"type\":\"STRING\"},{\"name\":\"score\",\"type\":\"INTEGER\"}]}}");
        post("/datasets/ds/tables/people/insertAll", "{\"rows\":[{\"json\":{\"id\":1,\"name\":\"ann\",\"score\":0}},{\"json\":{\"id\":2,\"name\":\"bob\",\"score\":0}}]}");
        post("/datasets/ds/routines", "{\"routineReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\",\"routineId\":\"bump\"},\"routineType\":\"PROCEDURE\","
                + "\"arguments\":[{\"name\":\"n\",\"dataType\":{\"typeKind\":\"INT64\"}}],\"definitionBody\":\"UPDATE ds.people SET score = score + n WHERE id = 1\"}");
        conn = new GoogleBigQueryConnection(new ConnectionSettings2("ProjectId=proj;DatasetId=ds;AuthScheme=OAuth;OAuthAccessToken=token;PrivateEndpointNameBigQuery="
                + stub.getEndpoint()));
    }

    @AfterClass
    public static void stop() throws Exception {
        conn.close();
        stub.stop();
    }

    private static void post(String path, String body) throws Exception {
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(stub.getEndpoint() + "/bigquery/v2/projects/proj" + path))
                .header("Authorization", "Bearer token").POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static int score() throws Exception {
        try (ResultSet rs = conn.createStatement().executeQuery("SELECT score FROM ds.people WHERE id = 1")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void execAndCallOfARoutineRunItAsItsCall() throws Exception {
        // the routine's body runs only when the statement reaches BigQuery as its CALL
        conn.createStatement().execute("EXEC ds.bump n=5");
        assertEquals(5, score());
        conn.createStatement().execute("EXEC ds.bump 5");
        assertEquals(10, score());
        try (CallableStatement cs = conn.prepareCall("{call ds.bump(?)}")) {
            cs.setInt(1, 5);
            cs.execute();
        }
        assertEquals(15, score());
        try {
            conn.createStatement().execute("EXEC ds.bump x=5");
            fail("a parameter the routine has not was taken");
        } catch (SQLException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("EXEC parameter @x not accepted by"));
        }
    }

    @Test
    public void aJoinsRepeatedColumnNamesKeepTheirValues() throws Exception {
        try (ResultSet rs = conn.createStatement().executeQuery("SELECT p.name, q.name FROM ds.people p JOIN ds.people q ON p.id = q.id + 1")) {
            assertTrue(rs.next());
            assertEquals("bob ann", rs.getString(1) + " " + rs.getString(2));
        }
    }
}
