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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The driver's SQL functions answer through the driver in a SELECT (they are evaluated in the
 * driver, BigQuery only reads the table): one query per family (string, numeric, date,
 * aggregate with GROUP BY, date range), each with a row of NULLs.
 */
public class FunctionsThroughDriverTest {

  private static BigQueryStub stub;
  private static GoogleBigQueryConnection conn;

  private static void post(String path, String body) throws Exception {
    HttpRequest request = HttpRequest.newBuilder(URI.create(stub.getEndpoint() + path))
        .header("Authorization", "Bearer token").header("Content-Type", "application/json")
        .POST(HttpRequest.BodyPublishers.ofString(body)).build();
    HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
  }

  /** Noon of the day that many days before today, local time, in seconds since 1970. */
  private static long noon(int daysAgo) {
    return LocalDate.now().minusDays(daysAgo).atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
  }

  @BeforeClass
  public static void start() throws Exception {
    stub = new BigQueryStub(0, "proj");
    post("/bigquery/v2/projects/proj/datasets", "{\"datasetReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\"}}");
    post("/bigquery/v2/projects/proj/datasets/ds/tables", "{\"tableReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\",\"tableId\":\"t\"},"
        + "\"schema\":{\"fields\":[{\"name\":\"id\",\"type\":\"INTEGER\"},{\"name\":\"name\",\"type\":\"STRING\"},"
        + "{\"name\":\"x\",\"type\":\"FLOAT\"},{\"name\":\"n\",\"type\":\"INTEGER\"},{\"name\":\"grp\",\"type\":\"STRING\"},"
        + "{\"name\":\"created\",\"type\":\"TIMESTAMP\"},{\"name\":\"secs\",\"type\":\"INTEGER\"}]}}");
    post("/bigquery/v2/projects/proj/datasets/ds/tables/t/insertAll", "{\"rows\":["
        + "{\"json\":{\"id\":1,\"name\":\"Robert\",\"x\":2.567,\"n\":-3,\"grp\":\"a\",\"created\":" + noon(0) + ",\"secs\":0}},"
        + "{\"json\":{\"id\":2,\"name\":\"Tymczak\",\"x\":-1.5,\"n\":4,\"grp\":\"a\",\"created\":" + noon(2) + ",\"secs\":86400}},"
        + "{\"json\":{\"id\":3,\"grp\":\"b\"}},"
        + "{\"json\":{\"id\":4,\"name\":\"Lee\",\"x\":0,\"n\":10,\"grp\":\"c\",\"created\":" + noon(10) + ",\"secs\":1700000000}}]}");
    conn = new GoogleBigQueryConnection(new ConnectionSettings2("ProjectId=proj;DatasetId=ds;AuthScheme=OAuth;"
        + "OAuthAccessToken=token;PrivateEndpointNameBigQuery=" + stub.getEndpoint()));
  }

  @AfterClass
  public static void stop() throws Exception {
    conn.close();
    stub.stop();
  }

  /** The rows of a query: its columns as text (getString), separated by '|', one row a line. */
  private static String rows(String sql) throws Exception {
    StringBuilder out = new StringBuilder();
    try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      int columns = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        for (int i = 1; i <= columns; i++) {
          out.append(i > 1 ? "|" : "").append(rs.getString(i));
        }
        out.append('\n');
      }
    }
    return out.toString();
  }

  @Test
  public void stringFunctions() throws Exception {
    // SOUNDEX of NULL is 0000 and REPLICATE of NULL the empty string, as the functions say
    assertEquals("1|R163|Rob3rt|RobertRobert|Rob\n2|T522|Tymczak|TymczakTymczak|Tym\n3|0000|null||null\n4|L000|L33|LeeLee|Lee\n",
        rows("SELECT id, SOUNDEX(name), REPLACE(name, 'e', '3'), REPLICATE(name, 2), LEFT(name, 3) FROM ds.t ORDER BY id"));
    assertEquals("Lee\n", rows("SELECT TRIM(CONCAT(' ', name, ' ')) FROM ds.t WHERE id = 4"));
  }

  @Test
  public void numericFunctions() throws Exception {
    assertEquals("1|9.0|2.6|3.0|-1|0|0\n2|16.0|-1.5|-2.0|1|4|1\n3|null|null|null|null|null|null\n4|100.0|0.0|0.0|1|10|1\n",
        rows("SELECT id, POWER(n, 2), ROUND(x, 1), ROUND(x), SIGN(n), GREATEST(n, 0), MOD(n, 3) FROM ds.t ORDER BY id"));
    assertEquals("12345678901|3\n", rows("SELECT CAST(12345678901 AS BIGINT), CAST(2.5 AS BIGINT) FROM ds.t WHERE id = 4"));
    try {
      rows("SELECT id, POWER(n) FROM ds.t");
      fail("POWER with one argument should fail");
    } catch (SQLException expected) {
      assertTrue(expected.getMessage(), expected.getMessage().contains("POWER"));
    }
  }

  @Test
  public void dateFunctions() throws Exception {
    int year = LocalDate.now().getYear();
    int oldYear = LocalDate.now().minusDays(10).getYear();
    try (Statement st = conn.createStatement();
        ResultSet rs = st.executeQuery("SELECT id, YEAR(created), HOUR(created), FROM_UNIXTIME(secs) FROM ds.t ORDER BY id")) {
      StringBuilder out = new StringBuilder();
      while (rs.next()) {
        java.sql.Timestamp t = rs.getTimestamp(4);
        out.append(rs.getInt(1)).append('|').append(rs.getString(2)).append('|').append(rs.getString(3)).append('|')
            .append(t == null ? "null" : String.valueOf(t.getTime() / 1000)).append('\n');
      }
      assertEquals("1|" + year + "|12|0\n2|" + LocalDate.now().minusDays(2).getYear() + "|12|86400\n3|null|null|null\n4|"
          + oldYear + "|12|1700000000\n", out.toString());
    }
  }

  @Test
  public void aggregatesWithGroupBy() throws Exception {
    // SOUNDEX is the driver's: the driver reads the table and groups the rows itself
    assertEquals("a|A000|2|2|1|0.5|1.0\nb|B000|1|0|null|null|null\nc|C000|1|1|10|10|100.0\n",
        rows("SELECT grp, SOUNDEX(grp), COUNT(*), COUNT(n), SUM(n), AVG(n), POWER(SUM(n), 2) FROM ds.t GROUP BY grp ORDER BY grp"));
  }

  @Test
  public void dateRanges() throws Exception {
    assertEquals("1\n", rows("SELECT id FROM ds.t WHERE created = TODAY() ORDER BY id"));
    assertEquals("2\n", rows("SELECT id FROM ds.t WHERE created = LAST_N_DAYS(3) ORDER BY id"));
    assertEquals("2\n4\n", rows("SELECT id FROM ds.t WHERE created = LAST_N_DAYS(30) ORDER BY id"));
    assertEquals("", rows("SELECT id FROM ds.t WHERE created = YESTERDAY() ORDER BY id"));
    assertEquals("1|Robert\n", rows("SELECT id, name FROM ds.t WHERE grp = 'a' AND created = today() ORDER BY id"));
  }
}
