package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bigquerystub.BigQueryStub;
import cdata.jdbc.googlebigquery.GoogleBigQueryConnection;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** What the driver evaluates itself, through a connection against the stand-in: over catalog tables, and the types it gives. */
public class LocalEvaluationTest {
    private static BigQueryStub stub;
    private static GoogleBigQueryConnection conn;

    @BeforeClass
    public static void start() throws Exception {
        stub = new BigQueryStub(0, "proj");
        post("/datasets", "{\"datasetReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\"}}");
        post("/datasets/ds/tables", "{\"tableReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\",\"tableId\":\"people\"},\"schema\":{\"fields\":["
                + "{\"name\":\"id\",\"type\":\"INTEGER\"},{\"name\":\"name\",\"type\":\"STRING\"},{\"name\":\"born\",\"type\":\"DATE\"},{\"name\":\"score\",\"type\":\"FLOAT64\"}]}}");
        post("/datasets/ds/tables/people/insertAll", "{\"rows\":[{\"json\":{\"id\":1,\"name\":\"ann\",\"born\":\"1990-02-03\",\"score\":1.5}},"
                + "{\"json\":{\"id\":2,\"name\":\"bob\",\"born\":\"1985-07-09\",\"score\":2}}]}");
        conn = new GoogleBigQueryConnection(new ConnectionSettings2("ProjectId=proj;DatasetId=ds;AuthScheme=OAuth;OAuthAccessToken=token;"
                + "PrivateEndpointNameBigQuery=" + stub.getEndpoint()));
    }

    @AfterClass
    public static void stop() throws Exception {
        conn.close();
        stub.stop();
    }

    private static void post(String path, String body) throws Exception {
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(stub.getEndpoint() + "/bigquery/v2/projects/proj" + path))
                .header("Authorization", "Bearer token").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** The rows a catalog script gives are a source: the select list, the WHERE terms it does not take and aggregates apply to them. */
    @Test
    public void aSelectOnACatalogTableIsAnsweredWhole() throws Exception {
        try (Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'people' AND ColumnName LIKE 'b%'");
            assertEquals(1, rs.getMetaData().getColumnCount());
            assertTrue(rs.next());
            assertEquals("born", rs.getString(1));
            assertFalse(rs.next());
            rs = st.executeQuery("SELECT COUNT(*) FROM sys_tablecolumns WHERE TableName = 'people'");
            assertTrue(rs.next());
            assertEquals(4, rs.getLong(1));
            assertTrue(st.execute("SELECT * FROM sys_functions")); // no routines: a result with no rows
            assertEquals(5, st.getResultSet().getMetaData().getColumnCount()); // its columns, declared by its script
            assertFalse(st.getResultSet().next());
            rs = st.executeQuery("SELECT COUNT(*) FROM sys_functionparameters"); // no FunctionName: every routine's
            assertTrue(rs.next());
            assertEquals(0, rs.getLong(1));
        }
    }

    /** Columns evaluated in the driver have the source's type, the function's return type or the aggregate's; STRING_AGG goes to BigQuery. */
    @Test
    public void locallyEvaluatedColumnsCarryTheirTypes() throws Exception {
        try (Statement st = conn.createStatement()) {
            ResultSetMetaData md = st.executeQuery("SELECT name, QUARTER(born) q, COUNT(*) n FROM ds.people GROUP BY name, QUARTER(born)").getMetaData();
            assertEquals(Types.VARCHAR, md.getColumnType(1));
            assertEquals(Types.INTEGER, md.getColumnType(2));
            assertEquals(Types.BIGINT, md.getColumnType(3));
            ResultSet rs = st.executeQuery("SELECT STRING_AGG(name, ',') FROM ds.people");
            assertTrue(rs.next());
            assertEquals("ann,bob", rs.getString(1));
        }
    }
}
