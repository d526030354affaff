package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bigquerystub.BigQueryStub;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The BigQuery REST commands against the stand-in: a query job's reply streamed into columns and
 * rows (arrays as JSON text, or unnested with UnnestArrays=Data), its next page handed on, a table
 * listing, and an error reply reaching the caller as an SQLException.
 */
public class BigQueryCommandsTest {
    private static BigQueryStub stub;

    /** An operation context: the input values, the attributes, and the items the command pushed. */
    static class Context implements ExecutionContext4 {
        final SchemaConnection input = new SchemaConnection(new LogTarget());
        final SchemaConnection stored = new SchemaConnection(new LogTarget(), true);
        final List<Map<String, String>> pushed = new ArrayList<Map<String, String>>();
        final Map<String, Object> attributes = new HashMap<String, Object>();

        Context(String... values) throws Exception {
            ConnectionSettings2 connection = new ConnectionSettings2();
            connection.put("PrivateEndpointNameBigQuery", stub.getEndpoint());
            attributes.put("connection", connection);
            attributes.put("bigqueryaudit", new AuditLog(null, "none", 0));
            input.setValue("OAuthAccessToken", "token");
            input.setValue("BillingProjectId", "proj");
            input.setValue("DataProjectId", "proj");
            for (int i = 0; i < values.length; i += 2) {
                input.setValue(values[i], values[i + 1]);
            }
        }

        List<Map<String, String>> columns() {
            List<Map<String, String>> found = new ArrayList<Map<String, String>>();
            for (Map<String, String> item : pushed) {
                if ("true".equals(item.get("@isschema"))) {
                    found.add(item);
                }
            }
            return found;
        }

        List<Map<String, String>> rows() {
            List<Map<String, String>> found = new ArrayList<Map<String, String>>(pushed);
            found.removeAll(columns());
            return found;
        }

        private static UnsupportedOperationException notHere() {
            return new UnsupportedOperationException("not used by the commands under test");
        }

        public void remove(String operation) { throw notHere(); }
        public void enterWith(Command collection, InsertedRow input) { throw notHere(); }
        public void enterWithMode(Command collection, InsertedRow input, ElementVisitor listener) { throw notHere(); }
        public void enter(Command collection) { throw notHere(); }
        public InsertedRow[] lookupAll(String query, InsertedRow item) { throw notHere(); }
        public InsertedRow[] lookupRange(String query, InsertedRow from, InsertedRow to) { throw notHere(); }
        public InsertedRow[] fetchAll(Command collection, InsertedRow criteria) { throw notHere(); }
        public void define(String operation, InsertedRow in, ElementVisitor source, InsertedRow out1, InsertedRow out2) { throw notHere(); }
        public InsertRequest resolve(Command collection, InsertedRow item) { throw notHere(); }

        public InsertedRow newValue() { return new SchemaConnection(new LogTarget(), true); }
        public String getText(String name) { return input.getValue(name); }
        public String readTextAt(String name, int field) { return input.getValueAt(name, field); }
        public int getIndex(String name) { return input.getValueCount(name); }
        public InsertedRow getCurrentValue() { return input; }
        public InsertedRow getEmptyValue() { return newValue(); }
        public InsertedRow getStoredValue() { return stored; }

        public void flush() throws SqlException {
            Map<String, String> item = new LinkedHashMap<String, String>();
            for (String name : stored.getNames()) {
                item.put(name, stored.getValue(name));
            }
            pushed.add(item);
            stored.remove("*");
        }

        public void putText(String title, String description) throws SqlException {
            stored.setValue("rss:title", title);
            stored.setValue("rss:description", description);
            flush();
        }

        public void setText(String field, String value) throws SqlException { stored.setValue(field, value); }
        public Object getAttribute(String name) { return attributes.get(name); }
        public Object readAttribute(String name) { return attributes.get(name); }
        public void setAttribute(String name, Object value) { attributes.put(name, value); }
    }

    /** A REST call to the stand-in, to lay out the data the commands read. */
    private static void rest(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(stub.getEndpoint() + "/bigquery/v2/projects/proj/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer token");
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(path, 200, c.getResponseCode());
        c.getInputStream().close();
    }

    @BeforeClass
    public static void start() throws Exception {
        stub = new BigQueryStub(0, "proj");
        rest("POST", "datasets", "{\"datasetReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\"}}");
        rest("POST", "datasets/ds/tables", "{\"tableReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\",\"tableId\":\"people\"},"
                + "\"schema\":{\"fields\":[{\"name\":\"id\",\"type\":\"INTEGER\",\"mode\":\"REQUIRED\"},"
                + "{\"name\":\"name\",\"type\":\"STRING\",\"mode\":\"NULLABLE\"},"
                + "{\"name\":\"tags\",\"type\":\"STRING\",\"mode\":\"REPEATED\"}]}}");
        rest("POST", "datasets/ds/tables/people/insertAll", "{\"rows\":["
                + "{\"json\":{\"id\":1,\"name\":\"Jürgen \\\"J\\\"\",\"tags\":[\"x\",\"y\"]}},"
                + "{\"json\":{\"id\":2,\"name\":null,\"tags\":[]}}]}");
    }

    @AfterClass
    public static void stop() {
        stub.stop();
    }

    private static Context query(String sql, String... more) throws Exception {
        String[] values = new String[more.length + 6];
        values[0] = "Query";
        values[1] = sql;
        values[2] = "useLegacySql";
        values[3] = "false";
        values[4] = "DatasetId";
        values[5] = "ds";
        System.arraycopy(more, 0, values, 6, more.length);
        Context context = new Context(values);
        new QueryJob().execute(context);
        return context;
    }

    @Test
    public void queryJobStreamsColumnsAndRows() throws Exception {
        Context context = query("SELECT id, name, tags FROM ds.people ORDER BY id");

        List<Map<String, String>> columns = context.columns();
        assertEquals(3, columns.size());
        assertEquals("id", columns.get(0).get("ColumnName"));
        assertEquals("long", columns.get(0).get("DataTypeName"));
        assertEquals("string", columns.get(1).get("DataTypeName"));
        assertEquals("REPEATED", columns.get(2).get("other:mode"));
        assertEquals("string", columns.get(2).get("DataTypeName"));

        List<Map<String, String>> rows = context.rows();
        assertEquals(2, rows.size());
        assertEquals("1", rows.get(0).get("id"));
        assertEquals("Jürgen \"J\"", rows.get(0).get("name"));
        assertEquals("[\"x\",\"y\"]", rows.get(0).get("tags"));
        assertEquals("2", rows.get(1).get("id"));
        assertEquals(null, rows.get(1).get("name"));
        // an empty array is NULL unless EmptyArraysAsNull=false
        assertEquals(null, rows.get(1).get("tags"));
        assertEquals("[]", query("SELECT tags FROM ds.people WHERE id = 2", "EmptyArraysAsNull", "false").rows().get(0).get("tags"));
    }

    @Test
    public void unnestArraysDataGivesARowPerElement() throws Exception {
        List<Map<String, String>> rows = query("SELECT id, tags FROM ds.people ORDER BY id", "UnnestArrays", "Data").rows();
        assertEquals(3, rows.size());
        assertEquals("1", rows.get(0).get("id"));
        assertEquals("x", rows.get(0).get("tags"));
        assertEquals("1", rows.get(1).get("id"));
        assertEquals("y", rows.get(1).get("tags"));
        assertEquals("2", rows.get(2).get("id"));
        assertEquals(null, rows.get(2).get("tags"));
    }

    @Test
    public void pagedQueryHandsOnTheNextPageKey() throws Exception {
        final List<String> pages = new ArrayList<String>();
        Context context = new Context("Query", "SELECT id FROM ds.people ORDER BY id", "useLegacySql", "false", "MaxResults", "1");
        context.setAttribute("PAGEPROVIDER", (FunctionLibrary) pages::add);
        new QueryJob().execute(context);

        assertEquals(1, context.rows().size());
        assertEquals(1, pages.size());
        String[] key = pages.get(0).split("\\|");
        assertTrue(key[0], key[0].startsWith("job_"));
        assertEquals("1", key[1]);
        assertEquals("US", key[2]);
    }

    @Test
    public void tableListRequestListsTheDatasetsTables() throws Exception {
        Context context = new Context("DatasetId", "ds");
        new TableListRequest().execute(context);

        assertEquals(1, context.pushed.size());
        Map<String, String> table = context.pushed.get(0);
        assertEquals("people", table.get("tableReference_tableId"));
        assertEquals("TABLE", table.get("type"));
        assertEquals("1", table.get("List_TotalItems"));
    }

    @Test
    public void errorReplyReachesTheCallerAsSqlException() throws Exception {
        try (cdata.jdbc.googlebigquery.GoogleBigQueryConnection conn = new cdata.jdbc.googlebigquery.GoogleBigQueryConnection(
                new ConnectionSettings2("ProjectId=proj;DatasetId=ds;OAuthAccessToken=token;PrivateEndpointNameBigQuery=" + stub.getEndpoint()))) {
            conn.createStatement().executeQuery("SELECT nope FROM ds.missing");
            fail("a query of a missing table must fail");
        } catch (java.sql.SQLException e) {
            assertNotNull(e.getMessage());
            // the table's schema, read while the query is written as BigQuery SQL, is not found
            assertTrue(e.getMessage(), e.getMessage().contains("404"));
            assertTrue(e.getMessage(), e.getMessage().toLowerCase().contains("missing"));
        }
    }

    /** project:dataset.table (legacy SQL) and project.dataset.table (standard SQL); the defaults fill what a name leaves out. */
    @Test
    public void tableNamesSplitIntoProjectDatasetAndTable() throws Exception {
        assertEquals("other ds2 t", String.join(" ", ConnectorCommand.splitTableName("p", "d", "other:ds2.t", true)));
        assertEquals("p ds2 t", String.join(" ", ConnectorCommand.splitTableName("p", "d", "ds2.t", true)));
        assertEquals("other ds2 t", String.join(" ", ConnectorCommand.splitTableName("p", "d", "other.ds2.t", false)));
        assertEquals("p ds2 t", String.join(" ", ConnectorCommand.splitTableName("p", "d", "ds2.t", false)));
        assertEquals("p d t", String.join(" ", ConnectorCommand.splitTableName("p", "d", "t", false)));
        try {
            ConnectorCommand.splitTableName("p", "d", "a.b.c.d", false);
            fail("four parts are no table name");
        } catch (SqlException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Invalid table name a.b.c.d."));
        }
    }
}
