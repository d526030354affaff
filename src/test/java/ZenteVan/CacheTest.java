package ZenteVan;

import static org.junit.Assert.assertEquals;

import bigquerystub.BigQueryStub;
import cdata.jdbc.googlebigquery.GoogleBigQueryConnection;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Caching through the driver (a GoogleBigQueryConnection) against the stand-in: CACHE and REPLICATE copy a table into the
 * cache database (a SQLite file in CacheLocation), Offline answers a SELECT from it with BigQuery out of
 * reach, AutoCache caches the table a SELECT reads, and the cached columns follow CacheOptions.
 */
public class CacheTest {
    private static BigQueryStub stub;
    private static File folder;

    @BeforeClass
    public static void start() throws Exception {
        stub = new BigQueryStub(0, "proj");
        call("POST", "/bigquery/v2/projects/proj/datasets", "{\"datasetReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\"}}");
        call("POST", "/bigquery/v2/projects/proj/datasets/ds/tables", "{\"tableReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\",\"tableId\":\"people\"},"
                + "\"schema\":{\"fields\":[{\"name\":\"Id\",\"type\":\"INTEGER\"},{\"name\":\"Name\",\"type\":\"STRING\"},"
                + "{\"name\":\"Born\",\"type\":\"DATE\"},{\"name\":\"Score\",\"type\":\"FLOAT64\"}]}}");
        call("POST", "/bigquery/v2/projects/proj/datasets/ds/tables/people/insertAll", "{\"rows\":["
                + "{\"json\":{\"Id\":1,\"Name\":\"ann\"}},{\"json\":{\"Id\":2,\"Name\":\"bob\"}},{\"json\":{\"Id\":3,\"Name\":\"cy\"}},{\"json\":{\"Id\":10,\"Name\":\"dee\"}}]}");
        folder = Files.createTempDirectory("cache").toFile();
    }

    @AfterClass
    public static void stop() {
        stub.stop();
    }

    private static String call(String method, String path, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(stub.getEndpoint() + path))
                .header("Authorization", "Bearer token").header("Content-Type", "application/json");
        request.method(method, HttpRequest.BodyPublishers.ofString(body));
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** A session on the stand-in (or, endpoint given, elsewhere) caching into its own folder. */
    private static ConnectionSettings2 session(String cache, String endpoint, String extra) throws Exception {
        return new ConnectionSettings2("ProjectId=proj;DatasetId=ds;AuthScheme=OAuth;OAuthAccessToken=token;PrivateEndpointNameBigQuery="
                + endpoint + ";CacheLocation=" + new File(folder, cache).getPath() + extra);
    }

    private static int update(ConnectionSettings2 session, String sql) throws Exception {
        try (GoogleBigQueryConnection conn = new GoogleBigQueryConnection(session)) {
            return conn.createStatement().executeUpdate(sql);
        }
    }

    /** The rows a SELECT returns through the driver, values space-separated, rows ending in ';'. */
    private static String rows(ConnectionSettings2 session, String sql) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (GoogleBigQueryConnection conn = new GoogleBigQueryConnection(session);
                ResultSet rs = conn.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    sb.append(i > 1 ? " " : "").append(rs.getObject(i));
                sb.append(";");
            }
        }
        return sb.toString();
    }

    /** The columns of a table in a cache, as the cache database names and types them. */
    private static String cachedColumns(ConnectionSettings2 session, String table) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (Connection c = CacheLoader.connect(session, null, null); ResultSet rs = c.getMetaData().getColumns(null, null, table, null)) {
            while (rs.next())
                sb.append(sb.length() > 0 ? "," : "").append(rs.getString("COLUMN_NAME")).append(' ').append(rs.getString("TYPE_NAME"));
        }
        return sb.toString();
    }

    @Test
    public void cacheThenOfflineSelectAnswersWithoutBigQuery() throws Exception {
        assertEquals(4, update(session("a", stub.getEndpoint(), ""), "CACHE ds.people"));
        // nothing listens there: the rows come from the cache, ids ordered as numbers
        ConnectionSettings2 offline = session("a", "http://127.0.0.1:9", ";Offline=true");
        assertEquals("2 bob;3 cy;10 dee;", rows(offline, "SELECT id, name FROM ds.people WHERE id > 1 ORDER BY id"));
        try (GoogleBigQueryConnection conn = new GoogleBigQueryConnection(offline);
                ResultSet rs = conn.createStatement().executeQuery("SELECT id, score FROM ds.people")) {
            assertEquals(Types.BIGINT, rs.getMetaData().getColumnType(1));
            assertEquals(Types.DOUBLE, rs.getMetaData().getColumnType(2));
        }
    }

    @Test
    public void replicateCopiesTheRowsOfAQueryUnderItsName() throws Exception {
        ConnectionSettings2 s = session("b", stub.getEndpoint(), "");
        assertEquals(2, update(s, "REPLICATE first_two SELECT Id, Name FROM ds.people WHERE Id < 3"));
        // run again with TRUNCATE: the cached table is made anew, not doubled
        assertEquals(2, update(s, "REPLICATE first_two SELECT Id, Name FROM ds.people WHERE Id < 3 WITH TRUNCATE"));
        assertEquals("ann;bob;", rows(session("b", "http://127.0.0.1:9", ";Offline=true"), "SELECT name FROM first_two ORDER BY id"));
    }

    @Test
    public void autoCacheCachesTheTableASelectReads() throws Exception {
        ConnectionSettings2 s = session("c", stub.getEndpoint(), ";AutoCache=true");
        try (GoogleBigQueryConnection conn = new GoogleBigQueryConnection(s);
                ResultSet rs = conn.createStatement().executeQuery("SELECT Name FROM ds.people WHERE Id = 2")) {
            assertEquals("Name", rs.getMetaData().getColumnName(1));
            rs.next();
            assertEquals("bob", rs.getString(1));
        }
        assertEquals("cy;", rows(session("c", "http://127.0.0.1:9", ";Offline=true"), "SELECT name FROM ds.people WHERE id = 3"));
    }

    @Test
    public void cachedColumnsAreLowerCaseUnlessCacheOptionsSayOtherwise() throws Exception {
        ConnectionSettings2 s = session("d", stub.getEndpoint(), "");
        update(s, "CACHE ds.people");
        assertEquals("id BIGINT,name VARCHAR,born DATE,score DOUBLE", cachedColumns(s, "people"));
        ConnectionSettings2 named = session("e", stub.getEndpoint(), ";CacheOptions=ColumnNamesWithTable,PreserveColumnNameCase");
        update(named, "CACHE ds.people");
        assertEquals("people_Id BIGINT,people_Name VARCHAR,people_Born DATE,people_Score DOUBLE", cachedColumns(named, "people"));
    }
}
