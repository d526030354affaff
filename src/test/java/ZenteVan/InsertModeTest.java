package ZenteVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bigquerystub.BigQueryStub;
import cdata.jdbc.googlebigquery.GoogleBigQueryConnection;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 4 by InsertMode, as the first commit joins it: an INSERT statement given to TableLoader
 * (executeInsertSelect), which loads the VALUES rows into an in-memory table and hands them to the
 * inserter of the mode: Streaming (BulkInsertWriter, insertAll), Upload (UploadDataCommand, a load
 * job with the data uploaded), GCSStaging (GcsStagedInserter: object, load job, object deleted) and
 * DML (DmlInsertExecutor: the INSERT written by BigQueryWriter, run as a query job); against the
 * BigQuery stand-in.
 */
public class InsertModeTest {
    private BigQueryStub stub;
    private String url;
    private ConnectionSettings2 session;
    private RssFeedWriter context;
    private final List<LogTarget> pushed = new ArrayList<LogTarget>();

    @Before
    public void start() throws Exception {
        stub = new BigQueryStub(0, "proj");
        call("POST", "/bigquery/v2/projects/proj/datasets", "{\"datasetReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\"}}");
        call("POST", "/bigquery/v2/projects/proj/datasets/ds/tables", "{\"tableReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\",\"tableId\":\"t\"},"
            + "\"schema\":{\"fields\":[{\"name\":\"id\",\"type\":\"INTEGER\"},{\"name\":\"name\",\"type\":\"STRING\"}]}}");
        url = "AuthScheme=OAuth;OAuthAccessToken=token;ProjectId=proj;DatasetId=ds;"
            + "PrivateEndpointNameBigQuery=" + stub.getEndpoint() + ";PrivateEndpointNameCloudStorage=" + stub.getEndpoint();
        session = new ConnectionSettings2(url);
        // the table's columns come from the session's pipeline; its bottom stage reads the table schema
        session.setColumnCatalog(new SourceValidator(session, null));
        ExecutionContext5 run = new ExecutionContext5(null, null, (ctx, item) -> pushed.add(item), null);
        run.setAttribute("connection", session);
        run.setAttribute("bigqueryaudit", new AuditLog(new TableStore(), null, -1));
        run.scopeStack.push("");
        context = new RssFeedWriter(run);
    }

    @After
    public void stop() {
        stub.stop();
    }

    private String call(String method, String path, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(stub.getEndpoint() + path))
            .header("Authorization", "Bearer token").header("Content-Type", "application/json");
        request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private String tableRows() throws Exception {
        return call("GET", "/bigquery/v2/projects/proj/datasets/ds/tables/t/data", null);
    }

    private int tableRowCount() throws Exception {
        return tableRows().split("\"f\":\\[").length - 1;
    }

    /** The job configuration the inserts start from, as the connection gives it. */
    private InsertedRow jobConfig() throws SqlException {
        InsertedRow config = context.newValue();
        config.set("OAuthAccessToken", "token");
        config.set("BillingProjectId", "proj");
        config.set("DataProjectId", "proj");
        config.set("DatasetId", "ds");
        config.set("TableId", "t");
        config.set("GCSBucket", "bucket");
        config.set("GCSBucketFolder", "stage");
        config.set("PollingInterval", "0");
        return config;
    }

    /** Runs the INSERT through TableLoader in the InsertMode (lower case, as TableLoader compares it). */
    private void insert(String insertMode, String sql, String... settings) throws Exception {
        InsertedRow config = jobConfig();
        for (int i = 0; i < settings.length; i += 2)
            config.set(settings[i], settings[i + 1]);
        TableLoader loader = new TableLoader(context, config, session, QuerySource.parse(sql), null, insertMode);
        loader.setTempTables(new Hashtable<String, ColumnList2>());
        loader.executeInsertSelect();
    }

    private String affectedRows() {
        return pushed.get(pushed.size() - 1).getValue("@affectedrows");
    }

    @Test
    public void streamingInsertsTheValuesByInsertAll() throws Exception {
        insert("streaming", "INSERT INTO ds.t (id, name) VALUES (1, 'a'), (2, 'b')");
        assertEquals(2, tableRowCount());
        assertTrue(tableRows(), tableRows().contains("\"b\""));
        assertEquals("2", affectedRows());
    }

    private long insertAllRequests() {
        return stub.getRequests().stream().filter(r -> r.endsWith("/insertAll")).count();
    }

    /** Streaming splits the rows into insertAll requests of at most StreamBatchRows rows and StreamBatchSize bytes. */
    @Test
    public void streamingSplitsTheRowsByRowsAndBytes() throws Exception {
        String values = "INSERT INTO ds.t (id, name) VALUES (1, 'a'), (2, 'b'), (3, 'c'), (4, 'd'), (5, 'e')";
        insert("streaming", values, "StreamBatchRows", "2");
        assertEquals(3, insertAllRequests());
        insert("streaming", values, "StreamBatchSize", "80");
        assertEquals(3 + 5, insertAllRequests());
        // out of range: the largest BigQuery takes, all rows in one request
        insert("streaming", values, "StreamBatchRows", "20000");
        assertEquals(3 + 5 + 1, insertAllRequests());
        assertEquals(15, tableRowCount());
    }

    @Test
    public void rowsInsertAllRefusesReachTheCaller() throws Exception {
        try {
            call("DELETE", "/bigquery/v2/projects/proj/datasets/ds/tables/t", null);
            call("POST", "/bigquery/v2/projects/proj/datasets/ds/tables", "{\"tableReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\",\"tableId\":\"t\"},"
                + "\"schema\":{\"fields\":[{\"name\":\"id\",\"type\":\"INTEGER\",\"mode\":\"REQUIRED\"},{\"name\":\"name\",\"type\":\"STRING\"}]}}");
            insert("streaming", "INSERT INTO ds.t (id, name) VALUES (1, 'a'), (NULL, 'b')");
            fail("a row insertAll refused was taken as inserted");
        } catch (SqlException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().toLowerCase().contains("null"));
        }
    }

    @Test
    public void uploadInsertsTheValuesByALoadJob() throws Exception {
        insert("upload", "INSERT INTO ds.t (id, name) VALUES (1, 'a'), (2, 'b'), (3, 'c')");
        assertEquals(3, tableRowCount());
        assertEquals("3", affectedRows());
    }

    @Test
    public void gcsStagingInsertsTheValuesThroughABucketObject() throws Exception {
        insert("gcsstaging", "INSERT INTO ds.t (id, name) VALUES (1, 'a'), (2, 'b')");
        assertEquals(2, tableRowCount());
        assertEquals("2", affectedRows());
    }

    @Test
    public void dmlInsertsTheValuesByAQueryJob() throws Exception {
        insert("dml", "INSERT INTO ds.t (id, name) VALUES (1, 'a'), (2, 'b')");
        assertEquals(2, tableRowCount());
        assertTrue(tableRows(), tableRows().contains("\"a\""));
    }

    /**
     * A batch of one INSERT through the driver as the first commit runs it: the parameter sets are rows
     * of an in-memory #TEMP table and one INSERT ... SELECT FROM that table hands them all to the
     * inserter of the mode (Streaming: one insertAll).
     */
    @Test
    public void batchRowsGoInOneInsert() throws Exception {
        try (GoogleBigQueryConnection conn = new GoogleBigQueryConnection(new ConnectionSettings2(url))) {
            PreparedStatement insert = conn.prepareStatement("INSERT INTO ds.t (id, name) VALUES (?, ?)");
            for (int i = 1; i <= 3; i++) {
                insert.setInt(1, i);
                insert.setString(2, "n" + i);
                insert.addBatch();
            }
            assertArrayEquals(new int[] { 1, 1, 1 }, insert.executeBatch());
        }
        assertEquals(1, insertAllRequests());
        assertEquals(3, tableRowCount());
        assertTrue(tableRows(), tableRows().contains("\"n3\""));
    }
}
