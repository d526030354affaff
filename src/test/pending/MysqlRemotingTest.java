package ZenteVan;

// PENDING (remoting helper): needs the driver's connection path (GoogleBigQueryConnection,
// ConnectionSettings2.open) in the build, and the MariaDB client (`mariadb`, Debian package
// mariadb-client-core, installed by .ci/run). Move to src/test/java/ZenteVan/ then.
// Classes: MysqlClientSession, ServerSession, HandshakeHandler, the packet classes, the stand-in.

import static org.junit.Assert.*;

import bigquerystub.BigQueryStub;
import cdata.jdbc.googlebigquery.GoogleBigQueryConnection;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A MariaDB client against the remoting server, over the driver and the BigQuery stand-in. */
public class MysqlRemotingTest {
  private BigQueryStub bigquery;
  private MysqlClientSession server;

  private void post(String path, String json) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(bigquery.getEndpoint() + path).openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "application/json");
    try (OutputStream out = c.getOutputStream()) {
      out.write(json.getBytes(StandardCharsets.UTF_8));
    }
    assertEquals(200, c.getResponseCode());
  }

  @Before
  public void start() throws Exception {
    bigquery = new BigQueryStub(0, "remote-project");
    post("/bigquery/v2/projects/remote-project/datasets", "{\"datasetReference\":{\"projectId\":\"remote-project\",\"datasetId\":\"shop\"}}");
    post("/bigquery/v2/projects/remote-project/queries", "{\"useLegacySql\":false,\"query\":\"CREATE TABLE shop.people (id INT64, name STRING)\"}");
    post("/bigquery/v2/projects/remote-project/queries", "{\"useLegacySql\":false,\"query\":\"INSERT INTO shop.people (id, name) VALUES (1, 'ann'), (2, 'bob')\"}");
    final String connectionString = "ProjectId=remote-project;AuthScheme=OAuth;OAuthAccessToken=any;PrivateEndpointNameBigQuery=" + bigquery.getEndpoint();
    server = new MysqlClientSession();
    server.initialize();
    server.setValue(MysqlClientSession.PORT, 0);
    server.setValue(MysqlClientSession.USER, "remote");
    server.setValue(MysqlClientSession.PASSWORD, "secret");
    server.setValue(MysqlClientSession.CONNECTION_FACTORY, (Callable<Connection>) () -> {
      ConnectionSettings2 settings = new ConnectionSettings2(DriverInfo.parseConnectionString(connectionString));
      if (!settings.isConnected()) {
        settings.open();
      }
      return new GoogleBigQueryConnection(settings);
    });
    server.open();
  }

  @After
  public void stop() {
    if (server != null) server.close();
    if (bigquery != null) bigquery.stop();
  }

  private String[] client(String password, String sql) throws Exception {
    Process p = new ProcessBuilder("mariadb", "-h", "127.0.0.1", "-P", String.valueOf(server.getPort()), "-u", "remote",
        "-p" + password, "--skip-ssl", "-B", "-N", "-e", sql).redirectErrorStream(true).start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = p.getInputStream()) {
      byte[] b = new byte[4096];
      for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
    }
    return new String[] {String.valueOf(p.waitFor()), out.toString("UTF-8")};
  }

  @Test
  public void clientListsDatabasesAndTablesAndQueries() throws Exception {
    String[] r = client("secret", "SHOW DATABASES; USE shop; SHOW TABLES; SELECT name FROM people WHERE id = 1; SELECT DATABASE()");
    assertEquals(r[1], "0", r[0]);
    assertTrue(r[1], ("\n" + r[1]).contains("\nshop\n"));
    assertTrue(r[1], r[1].endsWith("\npeople\nann\nshop\n"));
  }

  @Test
  public void clientRunsAPreparedStatement() throws Exception {
    String[] r = client("secret", "USE shop; SET @i = 2; PREPARE s FROM 'SELECT name FROM people WHERE id = ?'; EXECUTE s USING @i; DEALLOCATE PREPARE s");
    assertEquals(r[1], "0", r[0]);
    assertEquals("bob\n", r[1]);
  }

  @Test
  public void handshakeRefusesAWrongPasswordAndErrorsReachTheClient() throws Exception {
    String[] r = client("wrong", "SELECT 1");
    assertNotEquals("0", r[0]);
    assertTrue(r[1], r[1].contains("ERROR 1045 (28000)"));
    r = client("secret", "USE nosuch");
    assertTrue(r[1], r[1].contains("ERROR 1049 (42000)"));
  }
}
