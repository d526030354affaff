package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bigquerystub.BigQueryStub;
import cdata.jdbc.googlebigquery.GoogleBigQueryConnection;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The driver's jobs from its start against the stand-in: the licence refusal, then (behind the
 * check) a connection made from the settings the driver parses, running SELECT, parameters, DML,
 * DDL, metadata and stored procedures.
 */
public class DriverJobsTest {
    private static BigQueryStub stub;
    private static GoogleBigQueryConnection conn;

    private static String connectionString() {
        return "ProjectId=proj;DatasetId=ds;AuthScheme=OAuth;OAuthAccessToken=token;GCSBucket=staging;PrivateEndpointNameBigQuery="
                + stub.getEndpoint() + ";PrivateEndpointNameCloudStorage=" + stub.getEndpoint();
    }

    @BeforeClass
    public static void start() throws Exception {
        stub = new BigQueryStub(0, "proj");
        call("POST", "/bigquery/v2/projects/proj/datasets", "{\"datasetReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\"}}");
        call("POST", "/bigquery/v2/projects/proj/datasets/ds/tables", "{\"tableReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\",\"tableId\":\"people\"},"
                + "\"schema\":{\"fields\":[{\"name\":\"id\",\"type\":\"INTEGER\"},{\"name\":\"name\",\"type\":\"STRING\"}]}}");
        call("POST", "/bigquery/v2/projects/proj/datasets/ds/tables/people/insertAll", "{\"rows\":["
                + "{\"json\":{\"id\":1,\"name\":\"ann\"}},{\"json\":{\"id\":2,\"name\":\"bob\"}},{\"json\":{\"id\":3,\"name\":\"cy\"}}]}");
        call("POST", "/bigquery/v2/projects/proj/datasets/ds/tables", "{\"tableReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\",\"tableId\":\"owned\"},"
                + "\"schema\":{\"fields\":[{\"name\":\"owner\",\"type\":\"INTEGER\"}]}}");
        call("POST", "/bigquery/v2/projects/proj/datasets/ds/tables/owned/insertAll", "{\"rows\":["
                + "{\"json\":{\"owner\":1}},{\"json\":{\"owner\":1}},{\"json\":{\"owner\":2}}]}");
        conn = new GoogleBigQueryConnection(new ConnectionSettings2(connectionString()));
    }

    @AfterClass
    public static void stop() throws Exception {
        conn.close();
        stub.stop();
    }

    private static String call(String method, String path, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(stub.getEndpoint() + path))
                .header("Authorization", "Bearer token").header("Content-Type", "application/json");
        request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    public void theDriverRefusesWithoutALicence() {
        try {
            DriverManager.getConnection("jdbc:googlebigquery:" + connectionString());
            fail("connected without a licence");
        } catch (SQLException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("NOT LICENSED"));
        }
    }

    /** Activating a key or a trial reaches the licence server's stand-in, which refuses: no file, still no licence. */
    @Test
    public void licenceProceduresEndInTheServersRefusal() throws Exception {
        java.io.File file = new java.io.File(java.nio.file.Files.createTempDirectory("lic").toFile(), "driver.lic");
        for (String exec : new String[] { "EXEC SYS_ACTIVATELICENSE ProductKey='ABCD-EFGH', FileLocation='" + file + "'",
                "EXEC SYS_INSTALLTRIALLICENSE Name='n', Email='e@example.com', FileLocation='" + file + "'" }) {
            try {
                conn.createStatement().execute(exec);
                fail(exec);
            } catch (SQLException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains("license server refused"));
            }
        }
        assertFalse(file.exists());
        theDriverRefusesWithoutALicence();
    }

    @Test
    public void selectIsPushedDownAndPaged() throws Exception {
        conn.setConnectionProperty("PageSize", "2");
        try (Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT id, name AS \"the name\" FROM ds.people ORDER BY id")) {
            // the writer sends BigQuery SQL (a quoted alias renamed in it); the column keeps the statement's name
            assertEquals("the name", rs.getMetaData().getColumnLabel(2));
            StringBuilder rows = new StringBuilder();
            while (rs.next()) {
                rows.append(rs.getInt(1)).append(rs.getString(2)).append(' ');
            }
            assertEquals("1ann 2bob 3cy ", rows.toString());
        } finally {
            conn.setConnectionProperty("PageSize", "1000");
        }
    }

    @Test
    public void preparedParametersAndMaxRows() throws Exception {
        try (PreparedStatement ps = conn.prepareStatement("SELECT name FROM ds.people WHERE id > ? ORDER BY id")) {
            ps.setInt(1, 1);
            ps.setMaxRows(1);
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals("bob", rs.getString(1));
                assertFalse(rs.next());
            }
        }
    }

    @Test
    public void dmlRunsAsJobsAndDdlAsItsRestCalls() throws Exception {
        try (Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE SCHEMA zoo");
            assertTrue(call("GET", "/bigquery/v2/projects/proj/datasets/zoo", null).contains("\"datasetId\":\"zoo\""));
            st.executeUpdate("DROP SCHEMA zoo");
            assertTrue(call("GET", "/bigquery/v2/projects/proj/datasets/zoo", null).contains("notFound"));
            st.executeUpdate("CREATE TABLE ds.pets (id INTEGER, kind STRING)");
            st.executeUpdate("ALTER TABLE ds.pets ADD COLUMN age INTEGER");
            st.executeUpdate("ALTER TABLE ds.pets RENAME COLUMN age TO years");
            assertTrue(call("GET", "/bigquery/v2/projects/proj/datasets/ds/tables/pets", null).contains("\"years\""));
            st.executeUpdate("ALTER TABLE ds.pets DROP COLUMN years");
            assertFalse(call("GET", "/bigquery/v2/projects/proj/datasets/ds/tables/pets", null).contains("\"years\""));
            assertEquals(2, st.executeUpdate("INSERT INTO ds.pets (id, kind) VALUES (1, 'cat'), (2, 'dog')"));
            assertEquals(1, st.executeUpdate("UPDATE ds.pets SET kind = 'owl' WHERE id = 2"));
            assertEquals(1, st.executeUpdate("DELETE FROM ds.pets WHERE id = 1"));
            try (ResultSet rs = st.executeQuery("SELECT kind FROM ds.pets")) {
                assertTrue(rs.next());
                assertEquals("owl", rs.getString(1));
                assertFalse(rs.next());
            }
            st.executeUpdate("DROP TABLE ds.pets");
        }
        assertTrue(call("GET", "/bigquery/v2/projects/proj/datasets/ds/tables/pets", null).contains("notFound"));
    }

    @Test
    public void columnTypesMapToBigQueryAndBack() throws Exception {
        try (Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE TABLE ds.typed (a INT, b VARCHAR(10), c DOUBLE, d BOOLEAN, e TIMESTAMP, f DATE, g NUMERIC)");
            String schema = call("GET", "/bigquery/v2/projects/proj/datasets/ds/tables/typed", null).replace(",\"mode\":\"NULLABLE\"", "");
            for (String field : new String[] { "a\",\"type\":\"INTEGER", "b\",\"type\":\"STRING", "c\",\"type\":\"FLOAT",
                    "d\",\"type\":\"BOOLEAN", "e\",\"type\":\"TIMESTAMP", "f\",\"type\":\"DATE", "g\",\"type\":\"NUMERIC" }) {
                assertTrue(schema, schema.contains(field));
            }
            StringBuilder types = new StringBuilder();
            try (ResultSet rs = conn.getMetaData().getColumns("proj", "ds", "typed", null)) {
                while (rs.next()) {
                    types.append(rs.getInt("DATA_TYPE")).append(' ');
                }
            }
            assertEquals("-5 12 8 16 93 91 3 ", types.toString());
            st.executeUpdate("DROP TABLE ds.typed");
        }
    }

    @Test
    public void insertByEachModeLandsTheRows() throws Exception {
        try (Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE TABLE ds.birds (id INTEGER, name STRING)");
            assertEquals(1, st.executeUpdate("INSERT INTO ds.birds (id, name) VALUES (1, 'jay')"));
            conn.setConnectionProperty("InsertMode", "Upload");
            try {
                st.addBatch("INSERT INTO ds.birds (id, name) VALUES (2, 'owl')");
                st.addBatch("INSERT INTO ds.birds (id, name) VALUES (3, 'tit'), (4, 'wren')");
                int[] counts = st.executeBatch();
                assertEquals(1, counts[0]);
                assertEquals(2, counts[1]);
                conn.setConnectionProperty("InsertMode", "GCSStaging");
                assertEquals(1, st.executeUpdate("INSERT INTO ds.birds (id, name) VALUES (5, 'kite')"));
                conn.setConnectionProperty("InsertMode", "DML");
                assertEquals(1, st.executeUpdate("INSERT INTO ds.birds (id, name) VALUES (6, 'rook')"));
            } finally {
                conn.setConnectionProperty("InsertMode", "Streaming");
            }
            String rows = call("GET", "/bigquery/v2/projects/proj/datasets/ds/tables/birds/data", null);
            for (String name : new String[] { "jay", "owl", "tit", "wren", "kite", "rook" }) {
                assertTrue(rows, rows.contains("\"" + name + "\""));
            }
            st.executeUpdate("DROP TABLE ds.birds");
        }
    }

    @Test
    public void metadataListsTablesAndColumns() throws Exception {
        assertTrue(conn.getMetaData().getDriverName().contains("Google BigQuery"));
        try (ResultSet rs = conn.getMetaData().getTables("proj", "ds", "people", null)) {
            assertTrue(rs.next());
            assertEquals("people", rs.getString("TABLE_NAME"));
        }
        try (ResultSet rs = conn.getMetaData().getColumns("proj", "ds", "people", null)) {
            assertTrue(rs.next());
            assertEquals("id", rs.getString("COLUMN_NAME"));
            assertEquals("people", rs.getString("TABLE_NAME"));
        }
        try (ResultSet rs = conn.getMetaData().getPrimaryKeys("proj", "ds", "people")) {
            assertFalse(rs.next()); // BigQuery's table has no key
        }
        // with no table named, each column is listed under its own table
        StringBuilder owners = new StringBuilder();
        try (ResultSet rs = conn.getMetaData().getColumns("proj", "ds", "%", "%")) {
            while (rs.next()) {
                owners.append(rs.getString("TABLE_NAME")).append('.').append(rs.getString("COLUMN_NAME")).append(' ');
            }
        }
        assertTrue(owners.toString(), owners.toString().contains("owned.owner ") && owners.toString().contains("people.id "));
    }

    /** The views and system tables the catalog's scripts answer, and the driver's own procedures beside the dataset's. */
    @Test
    public void viewsAndProceduresOfTheCatalog() throws Exception {
        try (ResultSet rs = conn.createStatement().executeQuery("SELECT Id FROM Datasets")) {
            assertTrue(rs.next());
            assertEquals("proj:ds", rs.getString(1));
        }
        try (ResultSet rs = conn.createStatement().executeQuery("SELECT ProjectReference_ProjectId FROM Projects")) {
            assertTrue(rs.next());
            assertEquals("proj", rs.getString(1));
        }
        try (ResultSet rs = conn.getMetaData().getProcedures(null, null, "GetJob")) {
            assertTrue(rs.next());
            assertEquals("CData", rs.getString("PROCEDURE_CAT"));
        }
        try (ResultSet rs = conn.getMetaData().getProcedureColumns(null, null, "GetJob", "JobId")) {
            assertTrue(rs.next());
            assertEquals(DatabaseMetaData.procedureColumnIn, rs.getInt("COLUMN_TYPE"));
            assertTrue(rs.next());
            assertEquals(DatabaseMetaData.procedureColumnResult, rs.getInt("COLUMN_TYPE"));
        }
        boolean jobId = false; // with no single procedure named, each of the driver's own lists its parameters
        try (ResultSet rs = conn.getMetaData().getProcedureColumns(null, null, "%", "%")) {
            while (rs.next()) {
                jobId |= "GetJob".equals(rs.getString("PROCEDURE_NAME")) && "JobId".equals(rs.getString("COLUMN_NAME"));
            }
        }
        assertTrue(jobId);
    }

    @Test
    public void storedProcedureReachesItsCommand() throws Exception {
        try (Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("EXEC InsertJob Query = 'SELECT 1 AS one'")) {
            assertTrue(rs.next());
            String jobId = rs.getString("JobId");
            try (CallableStatement cs = conn.prepareCall("{call GetJob(?)}")) {
                cs.setString(1, jobId);
                try (ResultSet job = cs.executeQuery()) {
                    assertTrue(job.next());
                    assertEquals("DONE", job.getString("Status_State"));
                }
            }
        }
    }

    @Test
    public void aQueryBigQueryCannotTakeWholeIsEvaluatedInTheDriver() throws Exception {
        // a function of the driver's own: BigQuery has no INITIAL, so the join, grouping, union and order run here
        GoogleBigQueryConnection.registerFunction(new AbstractFunction("INITIAL", java.sql.Types.VARCHAR, 1, 1) {
            @Override
            public Object evaluate(EvalContext context, Object[] arguments) {
                return arguments[0] == null ? null : String.valueOf(arguments[0]).substring(0, 1);
            }
        });
        try (Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT INITIAL(p.name) AS i, COUNT(*) AS n FROM ds.people p JOIN ds.owned o ON p.id = o.owner"
                        + " GROUP BY INITIAL(p.name) UNION ALL SELECT INITIAL(name), 0 FROM ds.people WHERE id = 3 ORDER BY i")) {
            StringBuilder rows = new StringBuilder();
            while (rs.next()) {
                rows.append(rs.getString(1)).append(rs.getInt(2)).append(' ');
            }
            assertEquals("a2 b1 c0 ", rows.toString());
        }
    }

    @Test
    public void executeImmediateRunsItsStatement() throws Exception {
        try (Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("EXECUTE IMMEDIATE 'SELECT name FROM ds.people WHERE id = 2'")) {
            assertTrue(rs.next());
            assertEquals("bob", rs.getString(1));
        }
    }
}
