package ZenteVan;

import static org.junit.Assert.*;

import bigquerystub.BigQueryStub;
import cdata.jdbc.googlebigquery.GoogleBigQueryConnection;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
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
    c.setRequestProperty("Authorization", "Bearer token");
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

  /** A MariaDB JDBC client connection to the server (the MySQL wire protocol, no TLS). */
  private Connection client(String password) throws SQLException {
    return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + server.getPort() + "/?useServerPrepStmts=true",
        "remote", password);
  }

  private static List<String> column(ResultSet rs) throws SQLException {
    List<String> values = new ArrayList<String>();
    try {
      while (rs.next()) values.add(rs.getString(1));
    } finally {
      rs.close();
    }
    return values;
  }

  @Test
  public void clientListsDatabasesAndTablesAndQueries() throws Exception {
    try (Connection c = client("secret"); Statement s = c.createStatement()) {
      assertTrue(column(s.executeQuery("SHOW DATABASES")).contains("shop"));
      s.execute("USE shop");
      assertEquals(List.of("people"), column(s.executeQuery("SHOW TABLES")));
      ResultSet rs = s.executeQuery("SELECT name FROM people WHERE id = 1");
      assertEquals("name", rs.getMetaData().getColumnLabel(1));
      assertEquals(List.of("ann"), column(rs));
      assertEquals(List.of("shop"), column(s.executeQuery("SELECT DATABASE()")));
    }
  }

  @Test
  public void clientRunsAPreparedStatement() throws Exception {
    try (Connection c = client("secret")) {
      c.createStatement().execute("USE shop");
      try (PreparedStatement ps = c.prepareStatement("SELECT name FROM people WHERE id = ?")) {
        ps.setInt(1, 2);
        assertEquals(List.of("bob"), column(ps.executeQuery()));
        ps.setInt(1, 1);
        assertEquals(List.of("ann"), column(ps.executeQuery()));
      }
      try (Statement s = c.createStatement()) {
        s.execute("SET @i = 2");
        s.execute("PREPARE s FROM 'SELECT name FROM people WHERE id = ?'");
        assertEquals(List.of("bob"), column(s.executeQuery("EXECUTE s USING @i")));
        s.execute("DEALLOCATE PREPARE s");
      }
    }
  }

  @Test
  public void handshakeRefusesAWrongPasswordAndErrorsReachTheClient() throws Exception {
    try {
      client("wrong").close();
      fail("a wrong password is refused");
    } catch (SQLException e) {
      assertEquals(e.getMessage(), 1045, e.getErrorCode());
      assertEquals("28000", e.getSQLState());
    }
    try (Connection c = client("secret"); Statement s = c.createStatement()) {
      s.execute("USE nosuch");
      fail("an unknown database is refused");
    } catch (SQLException e) {
      assertEquals(e.getMessage(), 1049, e.getErrorCode());
      assertEquals("42000", e.getSQLState());
    }
  }
}
