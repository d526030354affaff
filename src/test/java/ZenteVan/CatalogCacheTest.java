package ZenteVan;

import static org.junit.Assert.assertEquals;

import bigquerystub.BigQueryStub;
import cdata.jdbc.googlebigquery.GoogleBigQueryConnection;
import cdata.jdbc.googlebigquery.ISchemaDefinition;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The catalog's metadata cache (SYS_CLEARMETADATACACHE) and the tables a schema definition describes, through the driver. */
public class CatalogCacheTest {
    private static final String PEOPLE = "/bigquery/v2/projects/proj/datasets/ds/tables/people";
    private static final String FIELDS = "{\"name\":\"id\",\"type\":\"INTEGER\"},{\"name\":\"name\",\"type\":\"STRING\"},{\"name\":\"born\",\"type\":\"DATE\"}";
    private static BigQueryStub stub;

    @BeforeClass
    public static void start() throws Exception {
        stub = new BigQueryStub(0, "proj");
        call("POST", "/bigquery/v2/projects/proj/datasets", "{\"datasetReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\"}}");
        call("POST", "/bigquery/v2/projects/proj/datasets/ds/tables", "{\"tableReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\",\"tableId\":\"people\"},"
                + "\"schema\":{\"fields\":[" + FIELDS + "]}}");
    }

    @AfterClass
    public static void stop() {
        stub.stop();
    }

    private static void call(String method, String path, String body) throws Exception {
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(stub.getEndpoint() + path)).header("Authorization", "Bearer token")
                .header("Content-Type", "application/json")
                .method(method, HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static GoogleBigQueryConnection connect() throws Exception {
        return new GoogleBigQueryConnection(new ConnectionSettings2("ProjectId=proj;DatasetId=ds;AuthScheme=OAuth;OAuthAccessToken=token;PrivateEndpointNameBigQuery="
                + stub.getEndpoint()));
    }

    private static String columns(GoogleBigQueryConnection conn) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (ResultSet rs = conn.getMetaData().getColumns(null, "ds", "people", "%")) {
            while (rs.next()) {
                sb.append(rs.getString("COLUMN_NAME")).append(':').append(rs.getInt("DATA_TYPE")).append(' ');
            }
        }
        return sb.toString().trim();
    }

    private static long tableGets() {
        return stub.getRequests().stream().filter(r -> r.equals("GET " + PEOPLE)).count();
    }

    @Test
    public void columnsAreReadOnceAndKeptUntilTheCacheIsCleared() throws Exception {
        try (GoogleBigQueryConnection conn = connect(); Statement st = conn.createStatement()) {
            long before = tableGets();
            assertEquals("id:-5 name:12 born:91", columns(conn));
            assertEquals("id:-5 name:12 born:91", columns(conn));
            assertEquals(1, tableGets() - before);
            call("PATCH", PEOPLE, "{\"schema\":{\"fields\":[" + FIELDS + ",{\"name\":\"score\",\"type\":\"FLOAT\"}]}}");
            assertEquals("id:-5 name:12 born:91", columns(conn));
            st.execute("EXEC SYS_CLEARMETADATACACHE CacheType='TableColumns', Name='people'");
            assertEquals("id:-5 name:12 born:91 score:8", columns(conn));
        }
    }

    @Test
    public void aSchemaDefinitionTakesThePlaceOfTheTablesColumns() throws Exception {
        try (GoogleBigQueryConnection conn = connect()) {
            final Map<String, Integer> people = new LinkedHashMap<String, Integer>();
            people.put("id", Types.BIGINT);
            people.put("name", Types.VARCHAR);
            conn.setSchemaDefinition(new ISchemaDefinition() {
                public String[] getTables() {
                    return new String[] { "people" };
                }

                public Map<String, Integer> getColumns(String table) {
                    return Collections.singletonMap("people", people).get(table);
                }
            });
            assertEquals("id:-5 name:12", columns(conn));
            conn.setSchemaDefinition((ISchemaDefinition) null);
            assertEquals("id:-5 name:12 born:91", columns(conn).replace(" score:8", ""));
        }
    }
}
