package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bigquerystub.BigQueryStub;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 4's inserts by InsertMode, each through its command against the BigQuery stand-in:
 * Streaming (insertAll batches), Upload (load job with the data uploaded), GCSStaging (object in
 * the bucket, load job from it, object deleted); the batch split rules, and a partial insertAll
 * failure reaching the caller.
 */
public class UploadTest {
    private BigQueryStub stub;
    private RssFeedWriter context;
    private final List<String> requests = new ArrayList<String>();
    private final List<LogTarget> pushed = new ArrayList<LogTarget>();

    @Before
    public void start() throws Exception {
        stub = new BigQueryStub(0, "proj");
        call("POST", "/bigquery/v2/projects/proj/datasets", "{\"datasetReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\"}}");
        call("POST", "/bigquery/v2/projects/proj/datasets/ds/tables", "{\"tableReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\",\"tableId\":\"t\"},"
            + "\"schema\":{\"fields\":[{\"name\":\"id\",\"type\":\"INTEGER\"},{\"name\":\"name\",\"type\":\"STRING\"}]}}");
        ConnectionSettings2 connection = new ConnectionSettings2();
        connection.setProperty("PrivateEndpointNameBigQuery", stub.getEndpoint());
        connection.setProperty("PrivateEndpointNameCloudStorage", stub.getEndpoint());
        ExecutionContext5 run = new ExecutionContext5(null, null, (ctx, item) -> pushed.add(item), null);
        run.setAttribute("connection", connection);
        run.setAttribute("bigqueryaudit", new AuditLog(new TableStore(), null, -1));
        run.scopeStack.push("");
        // the context the insert jobs run in; it keeps each insertAll request it starts
        context = new RssFeedWriter(run) {
            @Override
            public InsertRequest resolve(Command command, InsertedRow item) throws SqlException {
                requests.add(item.get("Request"));
                return super.resolve(command, item);
            }
        };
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

    /** The @affectedrows the last insert pushed. */
    private String affectedRows() {
        return pushed.get(pushed.size() - 1).getValue("@affectedrows");
    }

    /** The rows the table has in the stand-in (tabledata.list). */
    private String tableRows() throws Exception {
        return call("GET", "/bigquery/v2/projects/proj/datasets/ds/tables/t/data", null);
    }

    private int tableRowCount() throws Exception {
        return tableRows().split("\"f\":\\[").length - 1;
    }

    private InsertedRow session() throws SqlException {
        InsertedRow session = context.newValue();
        session.set("OAuthAccessToken", "token");
        session.set("BillingProjectId", "proj");
        session.set("DataProjectId", "proj");
        session.set("DatasetId", "ds");
        session.set("TableId", "t");
        session.set("GCSBucket", "bucket");
        session.set("GCSBucketFolder", "stage");
        return session;
    }

    private static final ColumnMetadata2[] COLUMNS = { new ColumnMetadata2("id", 4, 10), new ColumnMetadata2("name", 12, 100) };

    /** The rows as an in-memory #TEMP table's cursor, as the bulk inserts read them. */
    private static ResultCursor rows(String... values) throws SqlException {
        TableStore store = new TableStore();
        ConnectionHandle2 table = ConnectionHandle2.parse("src#TEMP").build();
        store.create(table, COLUMNS);
        for (int i = 0; i < values.length; i += 2) {
            Vector<String> row = new Vector<String>();
            row.add(values[i]);
            row.add(values[i + 1]);
            store.insert(table, row);
        }
        return store.read(table);
    }

    /** A store with LastResultInfo, so that the inserts report each outcome there. */
    private static TableStore resultStore() {
        TableStore store = new TableStore();
        store.create(TableStore.RESULT_TABLE, new ColumnInfo[] { new ColumnMetadata2("Status", 12, 100) });
        return store;
    }

    private static final int[] ALL = { 0, 1 };

    @Test
    public void streamingInsertsAllRowsInBatchesOfBatchRowsAndRequestBytes() throws Exception {
        BulkInsertWriter writer = new BulkInsertWriter(context, session(), null, "job", 5, 10, 0);
        writer.setBatchRows(2);
        writer.processRows(rows("1", "a", "2", "b", "3", "c", "4", "d", "5", "e"), ALL, COLUMNS);
        assertEquals(3, requests.size());
        assertEquals(2, requests.get(0).split("\"json\"").length - 1);
        assertEquals(1, requests.get(2).split("\"json\"").length - 1);
        String data = tableRows();
        assertEquals(5, tableRowCount());
        assertTrue(data, data.contains("\"e\""));
        assertEquals("5", affectedRows());

        // a request never passes MaxRequestBytes: the row that would overflow starts the next one
        requests.clear();
        writer = new BulkInsertWriter(context, session(), null, "job", 5, 10, 0);
        writer.setMaxRequestBytes(120);
        writer.processRows(rows("6", "f", "7", "g", "8", "h"), ALL, COLUMNS);
        assertTrue(requests.size() >= 2);
        for (String request : requests) {
            assertTrue(request, request.length() <= 120);
        }
        assertEquals(8, tableRowCount());
    }

    @Test
    public void partialInsertAllFailureReachesTheCaller() throws Exception {
        BulkInsertWriter writer = new BulkInsertWriter(context, session(), null, "job", 5, 10, 0);
        try {
            writer.processRows(rows("1", "a", "not a number", "b"), ALL, COLUMNS);
            fail("a row rejected by insertAll must fail the insert");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Could not process bulk insert request"));
        }
        // the good row of the batch went in, the bad one did not
        assertEquals(1, tableRowCount());
    }

    @Test
    public void uploadModeLoadsTheRowsThroughALoadJob() throws Exception {
        TableStore results = resultStore();
        UploadDataCommand upload = new UploadDataCommand(context, session(), results);
        upload.setVerbose(true);
        upload.setPollIntervalMs(1);
        upload.processRows(rows("1", "a", "2", "b"), ALL, COLUMNS);
        assertEquals(2, tableRowCount());
        assertEquals("2", affectedRows());
        ResultCursor reported = results.read(ConnectionHandle2.parse(TableStore.RESULT_TABLE).build());
        assertTrue(reported.next());
        assertEquals("CREATED", reported.getString(0));
    }

    @Test
    public void gcsStagingUploadsTheObjectLoadsItAndDeletesIt() throws Exception {
        InsertedRow session = session();
        session.set("FixedGCSFileName", "rows.json");
        GcsStagedInserter staged = new GcsStagedInserter(context, session, null);
        staged.setPollIntervalMs(1);
        staged.processRows(rows("1", "a", "2", "b", "3", "c"), ALL, COLUMNS);
        assertEquals(3, tableRowCount());
        assertEquals("3", affectedRows());
        String object = call("GET", "/storage/v1/b/bucket/o/stage%2Frows.json", null);
        assertTrue(object, object.contains("notFound"));
    }
}
