/*
 * Stand-in for Google BigQuery (REST v2), for trying and testing the driver on this machine.
 * Not Google's service: a small HTTP server on 127.0.0.1 that answers the calls the driver makes
 * (projects, datasets, tables, tabledata, jobs, queries, routines, the multipart load upload, and
 * Cloud Storage objects for load jobs from gs:// URIs)
 * in BigQuery's JSON shapes, and does the work by handing the SQL to an in-memory H2 database:
 * a dataset is a schema, a table a table. The driver reaches it through PrivateEndpointNameBigQuery.
 *
 * Start: java -cp <test classpath> bigquerystub.BigQueryStub PORT [PROJECT ...] (the Storage Read stand-in on PORT + 1)
 */
package bigquerystub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BigQueryStub {
  private final HttpServer server;
  private final Connection db;
  private final Set<String> projects = new LinkedHashSet<>();
  private final Map<String, JsonObject> jobs = new ConcurrentHashMap<>();
  private final Map<String, Result> results = new ConcurrentHashMap<>();
  private final Map<String, Map<String, JsonObject>> routines = new ConcurrentHashMap<>();
  /** Cloud Storage objects by "bucket/name" (PrivateEndpointNameCloudStorage points here too). */
  private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
  /** Which bearer tokens are valid (a token server's issued ones); null takes any. */
  private volatile java.util.function.Predicate<String> tokenCheck;
  /** "METHOD path" of each request, in order. */
  private final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());

  /** Rows a query produced, kept for getQueryResults paging. */
  static class Result {
    JsonArray fields = new JsonArray();
    List<JsonObject> rows = new ArrayList<>();
    long affected = -1;
    String statementType = "SELECT";
  }

  /** An error answered in BigQuery's error shape. */
  static class ApiError extends Exception {
    final int status;
    final String reason;

    ApiError(int status, String reason, String message) {
      super(message);
      this.status = status;
      this.reason = reason;
    }
  }

  public BigQueryStub(int port, String... projectIds) throws IOException, SQLException {
    db = new org.h2.Driver().connect("jdbc:h2:mem:bigquery" + UUID.randomUUID()
        + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1", new java.util.Properties());
    for (String p : projectIds) {
      projects.add(p);
    }
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** The requests answered so far, as "METHOD path". */
  public List<String> getRequests() {
    return new ArrayList<>(requests);
  }

  /** Accepts only the bearer tokens the check passes (e.g. TokenStub::isIssued). */
  public void setTokenCheck(java.util.function.Predicate<String> check) {
    tokenCheck = check;
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** The value for PrivateEndpointNameBigQuery. */
  public String getEndpoint() {
    return "http://127.0.0.1:" + getPort();
  }

  public void stop() {
    server.stop(0);
    try {
      db.close();
    } catch (SQLException ignored) {
    }
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
    String[] ids = args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length) : new String[]{"stub-project"};
    BigQueryStub stub = new BigQueryStub(port, ids);
    System.out.println("BigQuery stand-in on " + stub.getEndpoint());
    // the Storage Read stand-in beside it, on the next port
    StorageStub storage = new StorageStub(stub, port > 0 ? port + 1 : 0);
    System.out.println("PrivateEndpointNameStorage=" + storage.getEndpoint());
  }

  /** The fields (name, type, mode) of a table, as its schema gives them (for the Storage Read stand-in). */
  public JsonArray tableSchema(String dataset, String table) throws SQLException {
    return schema(dataset, table);
  }

  /** The rows of a table, each value as H2 gives it (arrays as Object[]), from the row at offset on. */
  public List<Object[]> tableRows(String dataset, String table, long offset) throws SQLException {
    List<Object[]> rows = new ArrayList<>();
    try (Statement st = db.createStatement();
        ResultSet rs = st.executeQuery("SELECT * FROM " + q(dataset) + "." + q(table) + " OFFSET " + offset + " ROWS")) {
      int count = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        Object[] row = new Object[count];
        for (int i = 0; i < count; i++) {
          Object v = rs.getObject(i + 1);
          row[i] = v instanceof java.sql.Array ? ((java.sql.Array) v).getArray() : v;
        }
        rows.add(row);
      }
    }
    return rows;
  }

  // ---- HTTP ----

  private void handle(HttpExchange ex) throws IOException {
    int status = 200;
    JsonObject answer;
    requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
    try {
      String auth = ex.getRequestHeaders().getFirst("Authorization");
      if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
        throw new ApiError(401, "authError", "Request is missing required authentication credential.");
      }
      if (tokenCheck != null && !tokenCheck.test(auth.substring(7).trim())) {
        throw new ApiError(401, "authError", "Invalid Credentials");
      }
      answer = route(ex);
    } catch (ApiError e) {
      status = e.status;
      answer = error(e.status, e.reason, e.getMessage());
    } catch (SQLException e) {
      status = 400;
      answer = error(400, "invalidQuery", e.getMessage());
    } catch (Exception e) {
      status = 400;
      answer = error(400, "invalid", String.valueOf(e.getMessage()));
    }
    byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  private static JsonObject error(int status, String reason, String message) {
    JsonObject detail = new JsonObject();
    detail.addProperty("reason", reason);
    detail.addProperty("message", message);
    detail.addProperty("domain", "global");
    JsonArray errors = new JsonArray();
    errors.add(detail);
    JsonObject err = new JsonObject();
    err.addProperty("code", status);
    err.addProperty("message", message);
    err.add("errors", errors);
    JsonObject top = new JsonObject();
    top.add("error", err);
    return top;
  }

  private JsonObject route(HttpExchange ex) throws Exception {
    String method = ex.getRequestMethod();
    String rawPath = ex.getRequestURI().getRawPath();
    Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
    byte[] body = readAll(ex.getRequestBody());
    if (rawPath.startsWith("/upload/storage/v1/b/") || rawPath.startsWith("/storage/v1/b/")) {
      return storage(method, rawPath, query, body);
    }
    boolean upload = rawPath.startsWith("/upload/bigquery/v2/");
    String prefix = upload ? "/upload/bigquery/v2/" : "/bigquery/v2/";
    if (!rawPath.startsWith(prefix)) {
      throw new ApiError(404, "notFound", "Not found: " + rawPath);
    }
    List<String> p = new ArrayList<>();
    for (String s : rawPath.substring(prefix.length()).split("/")) {
      if (!s.isEmpty()) {
        p.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
      }
    }
    int n = p.size();
    if (n == 0 || !p.get(0).equals("projects")) {
      throw new ApiError(404, "notFound", "Not found: " + rawPath);
    }
    if (n == 1) {
      return listProjects();
    }
    String project = p.get(1);
    projects.add(project);
    if (upload && n == 3 && p.get(2).equals("jobs")) {
      return uploadJob(project, ex.getRequestHeaders().getFirst("Content-Type"), body);
    }
    if (n >= 3 && p.get(2).equals("queries")) {
      if (n == 3 && method.equals("POST")) {
        return query(project, json(body));
      }
      return queryResults(p.get(3), query);
    }
    if (n >= 3 && p.get(2).equals("jobs")) {
      if (n == 3 && method.equals("POST")) {
        return insertJob(project, json(body));
      }
      if (n == 3) {
        JsonArray list = new JsonArray();
        jobs.values().forEach(list::add);
        JsonObject o = new JsonObject();
        o.addProperty("kind", "bigquery#jobList");
        o.add("jobs", list);
        return o;
      }
      JsonObject job = job(p.get(3));
      if (n == 5 && p.get(4).equals("cancel")) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", "bigquery#jobCancelResponse");
        o.add("job", job);
        return o;
      }
      if (method.equals("DELETE")) {
        jobs.remove(p.get(3));
        return null;
      }
      return job;
    }
    if (n >= 3 && p.get(2).equals("datasets")) {
      if (n == 3) {
        return method.equals("POST") ? insertDataset(project, json(body)) : listDatasets(project);
      }
      String dataset = p.get(3);
      if (n == 4) {
        if (method.equals("DELETE")) {
          requireDataset(dataset);
          boolean contents = "true".equalsIgnoreCase(query.get("deleteContents"));
          exec("DROP SCHEMA " + q(dataset) + (contents ? " CASCADE" : " RESTRICT"));
          routines.remove(dataset);
          return null;
        }
        requireDataset(dataset);
        return dataset(project, dataset);
      }
      if (p.get(4).equals("tables")) {
        if (n == 5) {
          return method.equals("POST") ? insertTable(project, dataset, json(body)) : listTables(project, dataset, query);
        }
        String table = p.get(5);
        if (n == 6) {
          if (method.equals("DELETE")) {
            requireTable(dataset, table);
            exec("DROP TABLE " + q(dataset) + "." + q(table));
            return null;
          }
          if (method.equals("PATCH") || method.equals("PUT")) {
            patchTable(dataset, table, json(body));
          }
          return table(project, dataset, table);
        }
        if (p.get(6).equals("data")) {
          return listData(dataset, table, query);
        }
        if (p.get(6).equals("insertAll")) {
          return insertAll(dataset, table, json(body));
        }
      }
      if (p.get(4).equals("routines")) {
        requireDataset(dataset);
        Map<String, JsonObject> byName = routines.computeIfAbsent(dataset, k -> new ConcurrentHashMap<>());
        if (n == 5 && method.equals("POST")) {
          JsonObject r = json(body);
          String id = r.getAsJsonObject("routineReference").get("routineId").getAsString();
          r.add("routineReference", ref(project, dataset, "routineId", id));
          byName.put(id, r);
          return r;
        }
        if (n == 5) {
          JsonArray list = new JsonArray();
          byName.values().forEach(list::add);
          JsonObject o = new JsonObject();
          o.addProperty("kind", "bigquery#listRoutinesResponse");
          o.add("routines", list);
          return o;
        }
        JsonObject r = byName.get(p.get(5));
        if (r == null) {
          throw new ApiError(404, "notFound", "Not found: Routine " + project + ":" + dataset + "." + p.get(5));
        }
        if (method.equals("DELETE")) {
          byName.remove(p.get(5));
          return null;
        }
        return r;
      }
    }
    throw new ApiError(404, "notFound", "Not found: " + rawPath);
  }

  // ---- projects and datasets ----

  private JsonObject listProjects() {
    JsonArray list = new JsonArray();
    for (String id : projects) {
      JsonObject o = new JsonObject();
      o.addProperty("kind", "bigquery#project");
      o.addProperty("id", id);
      o.addProperty("friendlyName", id);
      JsonObject r = new JsonObject();
      r.addProperty("projectId", id);
      o.add("projectReference", r);
      list.add(o);
    }
    JsonObject o = new JsonObject();
    o.addProperty("kind", "bigquery#projectList");
    o.add("projects", list);
    o.addProperty("totalItems", list.size());
    return o;
  }

  private List<String> datasets() throws SQLException {
    List<String> names = new ArrayList<>();
    try (ResultSet rs = db.getMetaData().getSchemas()) {
      while (rs.next()) {
        String s = rs.getString("TABLE_SCHEM");
        if (!s.equalsIgnoreCase("INFORMATION_SCHEMA") && !s.equalsIgnoreCase("PUBLIC") && !s.equals(ANONYMOUS)) {
          names.add(s);
        }
      }
    }
    return names;
  }

  private void requireDataset(String dataset) throws Exception {
    if (!dataset.equals(ANONYMOUS) && !datasets().contains(dataset)) {
      throw new ApiError(404, "notFound", "Not found: Dataset " + dataset);
    }
  }

  private JsonObject dataset(String project, String dataset) {
    JsonObject o = new JsonObject();
    o.addProperty("kind", "bigquery#dataset");
    o.addProperty("id", project + ":" + dataset);
    o.add("datasetReference", ref(project, dataset, null, null));
    o.addProperty("location", "US");
    return o;
  }

  private JsonObject listDatasets(String project) throws SQLException {
    JsonArray list = new JsonArray();
    for (String d : datasets()) {
      list.add(dataset(project, d));
    }
    JsonObject o = new JsonObject();
    o.addProperty("kind", "bigquery#datasetList");
    o.add("datasets", list);
    return o;
  }

  private JsonObject insertDataset(String project, JsonObject body) throws Exception {
    String id = body.getAsJsonObject("datasetReference").get("datasetId").getAsString();
    if (datasets().contains(id)) {
      throw new ApiError(409, "duplicate", "Already Exists: Dataset " + project + ":" + id);
    }
    exec("CREATE SCHEMA " + q(id));
    return dataset(project, id);
  }

  // ---- tables ----

  private static JsonObject ref(String project, String dataset, String key, String id) {
    JsonObject r = new JsonObject();
    r.addProperty("projectId", project);
    r.addProperty("datasetId", dataset);
    if (key != null) {
      r.addProperty(key, id);
    }
    return r;
  }

  private String tableType(String dataset, String table) throws SQLException {
    try (ResultSet rs = db.getMetaData().getTables(null, dataset, table, null)) {
      return rs.next() ? rs.getString("TABLE_TYPE") : null;
    }
  }

  private void requireTable(String dataset, String table) throws Exception {
    if (tableType(dataset, table) == null) {
      throw new ApiError(404, "notFound", "Not found: Table " + dataset + "." + table);
    }
  }

  private JsonObject listTables(String project, String dataset, Map<String, String> query) throws Exception {
    requireDataset(dataset);
    List<JsonObject> all = new ArrayList<>();
    try (ResultSet rs = db.getMetaData().getTables(null, dataset, "%", null)) {
      while (rs.next()) {
        String name = rs.getString("TABLE_NAME");
        JsonObject o = new JsonObject();
        o.addProperty("kind", "bigquery#table");
        o.addProperty("id", project + ":" + dataset + "." + name);
        o.add("tableReference", ref(project, dataset, "tableId", name));
        o.addProperty("type", rs.getString("TABLE_TYPE").contains("VIEW") ? "VIEW" : "TABLE");
        all.add(o);
      }
    }
    JsonObject o = page(all, query, "tables");
    o.addProperty("kind", "bigquery#tableList");
    o.addProperty("totalItems", all.size());
    return o;
  }

  /** One page of items: maxResults, and pageToken as the index of the next item. */
  private static JsonObject page(List<? extends JsonElement> all, Map<String, String> query, String name) {
    int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken"))
        : Integer.parseInt(query.getOrDefault("startIndex", "0"));
    int max = Integer.parseInt(query.getOrDefault("maxResults", "100000"));
    int end = (int) Math.min(all.size(), (long) start + max);
    JsonArray items = new JsonArray();
    for (int i = start; i < end; i++) {
      items.add(all.get(i));
    }
    JsonObject o = new JsonObject();
    // the page token before the items, in BigQuery's order (a reader that goes on asynchronously stops there)
    if (end < all.size()) {
      o.addProperty(name.equals("rows") ? "pageToken" : "nextPageToken", String.valueOf(end));
    }
    if (items.size() > 0 || !name.equals("rows")) {
      o.add(name, items);
    }
    return o;
  }

  private JsonArray schema(String dataset, String table) throws SQLException {
    JsonArray fields = new JsonArray();
    DatabaseMetaData md = db.getMetaData();
    try (ResultSet rs = md.getColumns(null, dataset, table, "%")) {
      while (rs.next()) {
        String typeName = rs.getString("TYPE_NAME");
        fields.add(field(rs.getString("COLUMN_NAME"), bigQueryType(rs.getInt("DATA_TYPE"), typeName, rs.getInt("DECIMAL_DIGITS")),
            typeName.toUpperCase().contains("ARRAY") ? "REPEATED"
                : rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls ? "REQUIRED" : "NULLABLE",
            rs.getString("REMARKS")));
      }
    }
    return fields;
  }

  private static JsonObject field(String name, String type, String mode, String description) {
    JsonObject f = new JsonObject();
    f.addProperty("name", name);
    f.addProperty("type", type);
    f.addProperty("mode", mode);
    if (description != null && !description.isEmpty()) {
      f.addProperty("description", description);
    }
    return f;
  }

  private JsonObject table(String project, String dataset, String table) throws Exception {
    String type = tableType(dataset, table);
    if (type == null) {
      throw new ApiError(404, "notFound", "Not found: Table " + project + ":" + dataset + "." + table);
    }
    JsonObject o = new JsonObject();
    o.addProperty("kind", "bigquery#table");
    o.addProperty("id", project + ":" + dataset + "." + table);
    o.add("tableReference", ref(project, dataset, "tableId", table));
    o.addProperty("type", type.contains("VIEW") ? "VIEW" : "TABLE");
    JsonObject schema = new JsonObject();
    schema.add("fields", schema(dataset, table));
    o.add("schema", schema);
    try (Statement st = db.createStatement();
         ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + q(dataset) + "." + q(table))) {
      rs.next();
      o.addProperty("numRows", String.valueOf(rs.getLong(1)));
    }
    o.addProperty("location", "US");
    return o;
  }

  private JsonObject insertTable(String project, String dataset, JsonObject body) throws Exception {
    requireDataset(dataset);
    String table = body.getAsJsonObject("tableReference").get("tableId").getAsString();
    if (tableType(dataset, table) != null) {
      throw new ApiError(409, "duplicate", "Already Exists: Table " + project + ":" + dataset + "." + table);
    }
    if (body.has("view")) {
      exec("CREATE VIEW " + q(dataset) + "." + q(table) + " AS "
          + translate(body.getAsJsonObject("view").get("query").getAsString()));
    } else {
      createTable(dataset, table, body.has("schema") ? body.getAsJsonObject("schema").getAsJsonArray("fields") : new JsonArray());
    }
    return table(project, dataset, table);
  }

  private void createTable(String dataset, String table, JsonArray fields) throws SQLException {
    StringBuilder sql = new StringBuilder("CREATE TABLE ").append(q(dataset)).append('.').append(q(table)).append(" (");
    for (int i = 0; i < fields.size(); i++) {
      sql.append(i > 0 ? ", " : "").append(columnDefinition(fields.get(i).getAsJsonObject()));
    }
    exec(sql.append(')').toString());
  }

  private static String columnDefinition(JsonObject f) {
    String mode = f.has("mode") ? f.get("mode").getAsString().toUpperCase() : "NULLABLE";
    String type = h2Type(f.get("type").getAsString());
    if (mode.equals("REPEATED")) {
      type = type + " ARRAY";
    }
    return q(f.get("name").getAsString()) + " " + type + (mode.equals("REQUIRED") ? " NOT NULL" : "");
  }

  /** tables.patch: columns of the new schema that the table lacks are added. */
  private void patchTable(String dataset, String table, JsonObject body) throws Exception {
    requireTable(dataset, table);
    if (!body.has("schema")) {
      return;
    }
    Set<String> have = new LinkedHashSet<>();
    for (JsonElement e : schema(dataset, table)) {
      have.add(e.getAsJsonObject().get("name").getAsString().toLowerCase());
    }
    for (JsonElement e : body.getAsJsonObject("schema").getAsJsonArray("fields")) {
      JsonObject f = e.getAsJsonObject();
      if (!have.contains(f.get("name").getAsString().toLowerCase())) {
        exec("ALTER TABLE " + q(dataset) + "." + q(table) + " ADD COLUMN " + columnDefinition(f));
      }
    }
  }

  // ---- table data ----

  private JsonObject listData(String dataset, String table, Map<String, String> query) throws Exception {
    requireTable(dataset, table);
    String columns = "*";
    if (query.containsKey("selectedFields")) {
      StringBuilder sb = new StringBuilder();
      for (String c : query.get("selectedFields").split(",")) {
        sb.append(sb.length() > 0 ? ", " : "").append(q(c.trim()));
      }
      columns = sb.toString();
    }
    Result r = run("SELECT " + columns + " FROM " + q(dataset) + "." + q(table), new ArrayList<>());
    JsonObject o = page(r.rows, query, "rows");
    o.addProperty("kind", "bigquery#tableDataList");
    o.addProperty("totalRows", String.valueOf(r.rows.size()));
    return o;
  }

  private JsonObject insertAll(String dataset, String table, JsonObject body) throws Exception {
    requireTable(dataset, table);
    Map<String, String> types = new LinkedHashMap<>();
    for (JsonElement e : schema(dataset, table)) {
      JsonObject f = e.getAsJsonObject();
      types.put(f.get("name").getAsString().toLowerCase(), f.get("type").getAsString());
    }
    JsonArray insertErrors = new JsonArray();
    JsonArray rows = body.has("rows") ? body.getAsJsonArray("rows") : new JsonArray();
    for (int i = 0; i < rows.size(); i++) {
      JsonObject values = rows.get(i).getAsJsonObject().getAsJsonObject("json");
      try {
        insertRow(dataset, table, values, types);
      } catch (SQLException | ApiError | RuntimeException e) {
        JsonObject err = new JsonObject();
        err.addProperty("reason", "invalid");
        err.addProperty("message", e.getMessage());
        JsonArray errs = new JsonArray();
        errs.add(err);
        JsonObject entry = new JsonObject();
        entry.addProperty("index", i);
        entry.add("errors", errs);
        insertErrors.add(entry);
      }
    }
    JsonObject o = new JsonObject();
    o.addProperty("kind", "bigquery#tableDataInsertAllResponse");
    if (insertErrors.size() > 0) {
      o.add("insertErrors", insertErrors);
    }
    return o;
  }

  private void insertRow(String dataset, String table, JsonObject values, Map<String, String> types) throws Exception {
    StringBuilder cols = new StringBuilder();
    StringBuilder marks = new StringBuilder();
    List<Object> args = new ArrayList<>();
    for (Map.Entry<String, JsonElement> e : values.entrySet()) {
      String type = types.get(e.getKey().toLowerCase());
      if (type == null) {
        throw new ApiError(400, "invalid", "no such field: " + e.getKey());
      }
      cols.append(cols.length() > 0 ? ", " : "").append(q(e.getKey()));
      marks.append(marks.length() > 0 ? ", " : "").append('?');
      args.add(toJava(e.getValue(), type));
    }
    try (PreparedStatement ps = db.prepareStatement("INSERT INTO " + q(dataset) + "." + q(table)
        + " (" + cols + ") VALUES (" + marks + ")")) {
      for (int i = 0; i < args.size(); i++) {
        ps.setObject(i + 1, args.get(i));
      }
      ps.executeUpdate();
    }
  }

  /** A JSON value of a row as the Java value H2 takes for the column's BigQuery type. */
  private static Object toJava(JsonElement v, String type) {
    if (v == null || v.isJsonNull()) {
      return null;
    }
    if (v.isJsonArray()) {
      List<Object> items = new ArrayList<>();
      for (JsonElement e : v.getAsJsonArray()) {
        items.add(toJava(e, type));
      }
      return items.toArray();
    }
    if (v.isJsonObject()) {
      return v.toString();
    }
    String s = v.getAsString();
    switch (type) {
      case "INTEGER":
        return Long.parseLong(s);
      case "FLOAT":
        return Double.parseDouble(s);
      case "NUMERIC":
      case "BIGNUMERIC":
        return new BigDecimal(s);
      case "BOOLEAN":
        return Boolean.parseBoolean(s);
      case "BYTES":
        return Base64.getDecoder().decode(s);
      case "TIMESTAMP":
        return s.matches("-?[0-9.Ee+-]+") ? java.time.OffsetDateTime.ofInstant(java.time.Instant.ofEpochMilli(
            new BigDecimal(s).movePointRight(3).longValue()), java.time.ZoneOffset.UTC) : s;
      default:
        return s;
    }
  }

  // ---- queries and jobs ----

  private JsonObject query(String project, JsonObject request) throws Exception {
    String jobId = "job_" + UUID.randomUUID().toString().replace("-", "");
    Result r = runScript(request.get("query").getAsString(), defaultDataset(request), parameters(request));
    results.put(jobId, r);
    JsonObject config = queryConfiguration(request);
    keepResults(project, jobId, r, config.getAsJsonObject("query"));
    jobs.put(jobId, jobResource(project, jobId, config, r, null));
    Map<String, String> paging = new LinkedHashMap<>();
    if (request.has("maxResults")) {
      paging.put("maxResults", request.get("maxResults").getAsString());
    }
    JsonObject o = resultPage(project, jobId, r, paging);
    o.addProperty("kind", "bigquery#queryResponse");
    return o;
  }

  private static String defaultDataset(JsonObject request) {
    return request.has("defaultDataset") ? request.getAsJsonObject("defaultDataset").get("datasetId").getAsString() : null;
  }

  private static JsonObject queryConfiguration(JsonObject request) {
    JsonObject config = new JsonObject();
    JsonObject query = new JsonObject();
    query.add("query", request.get("query"));
    if (request.has("defaultDataset")) {
      query.add("defaultDataset", request.get("defaultDataset"));
    }
    config.add("query", query);
    return config;
  }

  private JsonObject queryResults(String jobId, Map<String, String> paging) throws Exception {
    Result r = results.get(jobId);
    JsonObject job = job(jobId);
    if (r == null) {
      throw new ApiError(404, "notFound", "Not found: Job " + jobId);
    }
    JsonObject o = resultPage(job.getAsJsonObject("jobReference").get("projectId").getAsString(), jobId, r, paging);
    o.addProperty("kind", "bigquery#getQueryResultsResponse");
    return o;
  }

  private JsonObject resultPage(String project, String jobId, Result r, Map<String, String> paging) {
    JsonObject o = new JsonObject();
    JsonObject schema = new JsonObject();
    schema.add("fields", r.fields);
    o.add("jobReference", jobReference(project, jobId));
    if (r.affected < 0) {
      // the job and the schema before the page token and the rows, in BigQuery's order (a streaming reader needs them first)
      o.add("schema", schema);
      o.addProperty("totalRows", String.valueOf(r.rows.size()));
      for (Map.Entry<String, JsonElement> e : page(r.rows, paging, "rows").entrySet()) {
        o.add(e.getKey(), e.getValue());
      }
    } else {
      o.addProperty("numDmlAffectedRows", String.valueOf(r.affected));
      o.addProperty("totalRows", "0");
    }
    o.addProperty("jobComplete", true);
    o.addProperty("cacheHit", false);
    o.addProperty("totalBytesProcessed", "0");
    return o;
  }

  private static JsonObject jobReference(String project, String jobId) {
    JsonObject r = new JsonObject();
    r.addProperty("projectId", project);
    r.addProperty("jobId", jobId);
    r.addProperty("location", "US");
    return r;
  }

  private JsonObject job(String jobId) throws ApiError {
    JsonObject job = jobs.get(jobId);
    if (job == null) {
      throw new ApiError(404, "notFound", "Not found: Job " + jobId);
    }
    return job;
  }

  private JsonObject jobResource(String project, String jobId, JsonObject configuration, Result r, String failure) {
    JsonObject job = new JsonObject();
    job.addProperty("kind", "bigquery#job");
    job.addProperty("id", project + ":US." + jobId);
    job.add("jobReference", jobReference(project, jobId));
    job.add("configuration", configuration);
    JsonObject status = new JsonObject();
    status.addProperty("state", "DONE");
    if (failure != null) {
      JsonObject err = new JsonObject();
      err.addProperty("reason", "invalid");
      err.addProperty("message", failure);
      JsonArray errs = new JsonArray();
      errs.add(err);
      status.add("errorResult", err);
      status.add("errors", errs);
    }
    job.add("status", status);
    JsonObject stats = new JsonObject();
    String now = String.valueOf(System.currentTimeMillis());
    stats.addProperty("creationTime", now);
    stats.addProperty("startTime", now);
    stats.addProperty("endTime", now);
    stats.addProperty("totalBytesProcessed", "0");
    if (r != null) {
      JsonObject q = new JsonObject();
      q.addProperty("statementType", r.statementType);
      q.addProperty("totalBytesProcessed", "0");
      if (r.affected >= 0) {
        q.addProperty("numDmlAffectedRows", String.valueOf(r.affected));
      }
      stats.add("query", q);
    }
    job.add("statistics", stats);
    return job;
  }

  private JsonObject insertJob(String project, JsonObject body) throws Exception {
    JsonObject config = body.getAsJsonObject("configuration");
    String jobId = body.has("jobReference") && body.getAsJsonObject("jobReference").has("jobId")
        ? body.getAsJsonObject("jobReference").get("jobId").getAsString()
        : "job_" + UUID.randomUUID().toString().replace("-", "");
    Result r = null;
    String failure = null;
    try {
      if (config.has("query")) {
        JsonObject qc = config.getAsJsonObject("query");
        r = runScript(qc.get("query").getAsString(), defaultDataset(qc), parameters(qc));
        if (qc.has("destinationTable") && r.affected < 0) {
          writeDestination(qc.getAsJsonObject("destinationTable"), r, qc);
        } else {
          keepResults(project, jobId, r, qc);
        }
        results.put(jobId, r);
      } else if (config.has("load")) {
        JsonObject load = config.getAsJsonObject("load");
        if (!load.has("sourceUris")) {
          throw new ApiError(400, "invalid", "A load job needs sourceUris");
        }
        for (JsonElement uri : load.getAsJsonArray("sourceUris")) {
          try {
            load(load, new String(object(uri.getAsString()), StandardCharsets.UTF_8));
          } catch (ApiError | RuntimeException e) {
            failure = e.getMessage();
          }
        }
      } else {
        throw new ApiError(400, "invalid", "Unsupported job configuration: " + config.keySet());
      }
    } catch (SQLException e) {
      failure = e.getMessage();
    }
    JsonObject job = jobResource(project, jobId, config, r, failure);
    jobs.put(jobId, job);
    return job;
  }

  /** The hidden dataset that keeps each query's results, as BigQuery's anonymous tables do. */
  private static final String ANONYMOUS = "_anonymous";

  /** A SELECT with no destinationTable: its rows go to an anonymous table the job names as its destination. */
  private void keepResults(String project, String jobId, Result r, JsonObject qc) throws Exception {
    if (r.affected >= 0 || r.fields.size() == 0) {
      return;
    }
    exec("CREATE SCHEMA IF NOT EXISTS " + q(ANONYMOUS));
    JsonObject dest = ref(project, ANONYMOUS, "tableId", "anon" + jobId);
    writeDestination(dest, r, new JsonObject());
    qc.add("destinationTable", dest);
  }

  /** A query job's destinationTable: the rows are written there, by its write disposition. */
  private void writeDestination(JsonObject dest, Result r, JsonObject qc) throws Exception {
    String dataset = dest.get("datasetId").getAsString();
    String table = dest.get("tableId").getAsString();
    String disposition = qc.has("writeDisposition") ? qc.get("writeDisposition").getAsString() : "WRITE_EMPTY";
    if (tableType(dataset, table) != null && disposition.equals("WRITE_TRUNCATE")) {
      exec("DROP TABLE " + q(dataset) + "." + q(table));
    }
    if (tableType(dataset, table) == null) {
      createTable(dataset, table, r.fields);
    }
    for (JsonObject row : r.rows) {
      JsonObject values = new JsonObject();
      Map<String, String> types = new LinkedHashMap<>();
      for (int i = 0; i < r.fields.size(); i++) {
        JsonObject f = r.fields.get(i).getAsJsonObject();
        values.add(f.get("name").getAsString(), plain(row.getAsJsonArray("f").get(i).getAsJsonObject().get("v")));
        types.put(f.get("name").getAsString().toLowerCase(), f.get("type").getAsString());
      }
      insertRow(dataset, table, values, types);
    }
  }

  // ---- Cloud Storage (JSON API): simple upload, get, patch (metadata), delete of objects ----

  private JsonObject storage(String method, String rawPath, Map<String, String> query, byte[] body) throws ApiError {
    boolean upload = rawPath.startsWith("/upload/");
    String[] p = rawPath.substring(upload ? "/upload/storage/v1/b/".length() : "/storage/v1/b/".length()).split("/");
    String bucket = URLDecoder.decode(p[0], StandardCharsets.UTF_8);
    if (upload) {
      String name = query.get("name");
      if (!method.equals("POST") || name == null || !"media".equals(query.get("uploadType"))) {
        throw new ApiError(400, "invalid", "Only simple (media) uploads with a name are supported");
      }
      objects.put(bucket + "/" + name, body);
      return objectResource(bucket, name, body.length);
    }
    if (p.length != 3 || !p[1].equals("o")) {
      throw new ApiError(404, "notFound", "Not found: " + rawPath);
    }
    String name = URLDecoder.decode(p[2], StandardCharsets.UTF_8);
    byte[] data = objects.get(bucket + "/" + name);
    if (data == null) {
      throw new ApiError(404, "notFound", "No such object: " + bucket + "/" + name);
    }
    if (method.equals("DELETE")) {
      objects.remove(bucket + "/" + name);
      return null;
    }
    return objectResource(bucket, name, data.length);
  }

  private static JsonObject objectResource(String bucket, String name, int size) {
    JsonObject o = new JsonObject();
    o.addProperty("kind", "storage#object");
    o.addProperty("id", bucket + "/" + name);
    o.addProperty("bucket", bucket);
    o.addProperty("name", name);
    o.addProperty("size", String.valueOf(size));
    o.addProperty("eventBasedHold", false);
    return o;
  }

  /** The data of a stored object named by its gs://bucket/name URI. */
  private byte[] object(String uri) throws ApiError {
    byte[] data = uri.startsWith("gs://") ? objects.get(uri.substring(5)) : null;
    if (data == null) {
      throw new ApiError(404, "notFound", "Not found: URI " + uri);
    }
    return data;
  }

  /** The multipart upload of a load job: the job's JSON, then the data (CSV or newline-delimited JSON). */
  private JsonObject uploadJob(String project, String contentType, byte[] body) throws Exception {
    Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
    if (!m.find()) {
      throw new ApiError(400, "invalid", "multipart body without a boundary");
    }
    String text = new String(body, StandardCharsets.UTF_8);
    List<String> parts = new ArrayList<>();
    for (String part : text.split("--" + Pattern.quote(m.group(1)))) {
      int split = part.indexOf("\r\n\r\n");
      int skip = 4;
      if (split < 0) {
        split = part.indexOf("\n\n");
        skip = 2;
      }
      if (split >= 0) {
        parts.add(part.substring(split + skip).replaceAll("\r?\n$", ""));
      }
    }
    if (parts.size() < 2) {
      throw new ApiError(400, "invalid", "multipart body needs the job and the data");
    }
    JsonObject job = json(parts.get(0).getBytes(StandardCharsets.UTF_8));
    JsonObject config = job.getAsJsonObject("configuration");
    JsonObject load = config.getAsJsonObject("load");
    String jobId = job.has("jobReference") && job.getAsJsonObject("jobReference").has("jobId")
        ? job.getAsJsonObject("jobReference").get("jobId").getAsString()
        : "job_" + UUID.randomUUID().toString().replace("-", "");
    String failure = null;
    try {
      load(load, parts.get(1));
    } catch (SQLException | RuntimeException e) {
      failure = e.getMessage();
    }
    JsonObject resource = jobResource(project, jobId, config, null, failure);
    jobs.put(jobId, resource);
    return resource;
  }

  private void load(JsonObject load, String data) throws Exception {
    JsonObject dest = load.getAsJsonObject("destinationTable");
    String dataset = dest.get("datasetId").getAsString();
    String table = dest.get("tableId").getAsString();
    String disposition = load.has("writeDisposition") ? load.get("writeDisposition").getAsString() : "WRITE_APPEND";
    if (tableType(dataset, table) != null && disposition.equals("WRITE_TRUNCATE")) {
      exec("DELETE FROM " + q(dataset) + "." + q(table));
    }
    if (tableType(dataset, table) == null) {
      if (!load.has("schema")) {
        throw new ApiError(404, "notFound", "Not found: Table " + dataset + "." + table);
      }
      createTable(dataset, table, load.getAsJsonObject("schema").getAsJsonArray("fields"));
    }
    Map<String, String> types = new LinkedHashMap<>();
    List<String> order = new ArrayList<>();
    for (JsonElement e : schema(dataset, table)) {
      JsonObject f = e.getAsJsonObject();
      types.put(f.get("name").getAsString().toLowerCase(), f.get("type").getAsString());
      order.add(f.get("name").getAsString());
    }
    String format = load.has("sourceFormat") ? load.get("sourceFormat").getAsString() : "CSV";
    int skip = load.has("skipLeadingRows") ? load.get("skipLeadingRows").getAsInt() : 0;
    int lineNo = 0;
    for (String line : data.split("\r?\n")) {
      if (lineNo++ < skip || line.isEmpty()) {
        continue;
      }
      JsonObject values;
      if (format.equals("NEWLINE_DELIMITED_JSON")) {
        values = JsonParser.parseString(line).getAsJsonObject();
      } else {
        values = new JsonObject();
        List<String> cells = csv(line);
        for (int i = 0; i < cells.size() && i < order.size(); i++) {
          values.add(order.get(i), cells.get(i) == null ? JsonNull.INSTANCE : new JsonPrimitive(cells.get(i)));
        }
      }
      insertRow(dataset, table, values, types);
    }
  }

  /** One CSV line: comma separated, double quotes around a value, "" for a quote; an empty unquoted value is null. */
  private static List<String> csv(String line) {
    List<String> cells = new ArrayList<>();
    StringBuilder cur = new StringBuilder();
    boolean quoted = false;
    boolean wasQuoted = false;
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      if (quoted) {
        if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
          cur.append('"');
          i++;
        } else if (c == '"') {
          quoted = false;
        } else {
          cur.append(c);
        }
      } else if (c == '"') {
        quoted = true;
        wasQuoted = true;
      } else if (c == ',') {
        cells.add(cur.length() == 0 && !wasQuoted ? null : cur.toString());
        cur.setLength(0);
        wasQuoted = false;
      } else {
        cur.append(c);
      }
    }
    cells.add(cur.length() == 0 && !wasQuoted ? null : cur.toString());
    return cells;
  }

  // ---- SQL ----

  /** Runs one or more statements separated by ';' (outside quotes); the last one's result is answered. */
  /** The positional queryParameters of a query, as Java values in their order. */
  private static List<Object> parameters(JsonObject request) {
    List<Object> values = new ArrayList<>();
    if (request.has("queryParameters")) {
      for (JsonElement p : request.getAsJsonArray("queryParameters")) {
        JsonObject o = p.getAsJsonObject();
        JsonElement v = o.getAsJsonObject("parameterValue").get("value");
        values.add(toJava(v, o.getAsJsonObject("parameterType").get("type").getAsString()));
      }
    }
    return values;
  }

  private Result runScript(String sql, String defaultDataset, List<Object> parameters) throws Exception {
    synchronized (db) {
      String previous = null;
      if (defaultDataset != null) {
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT SCHEMA()")) {
          rs.next();
          previous = rs.getString(1);
        }
        db.setSchema(defaultDataset);
      }
      try {
        Result last = null;
        for (String one : splitStatements(translate(sql))) {
          Matcher call = CALL.matcher(one);
          last = call.matches() ? call(call, parameters) : run(one, parameters);
        }
        if (last == null) {
          throw new SQLException("The query is empty.");
        }
        return last;
      } finally {
        if (previous != null) {
          db.setSchema(previous);
        }
      }
    }
  }

  /** A CALL statement: [[project.]dataset.]routine(arguments). */
  private static final Pattern CALL = Pattern.compile(
      "(?is)\\s*CALL\\s+((?:\"[^\"]+\"|[\\w-]+)(?:\\s*\\.\\s*(?:\"[^\"]+\"|[\\w-]+))*)\\s*\\((.*)\\)\\s*");

  /** CALL of a PROCEDURE routine: its definitionBody runs with the arguments, in their declared types, bound by name. */
  private Result call(Matcher m, List<Object> parameters) throws Exception {
    String[] name = m.group(1).replace("\"", "").split("\\s*\\.\\s*");
    String dataset = name.length > 1 ? name[name.length - 2] : db.getSchema();
    JsonObject routine = routines.getOrDefault(dataset, Map.of()).get(name[name.length - 1]);
    if (routine == null || !"PROCEDURE".equals(routine.has("routineType") ? routine.get("routineType").getAsString() : null)) {
      throw new ApiError(404, "notFound", "Not found: Routine " + dataset + "." + name[name.length - 1]);
    }
    // the arguments, split at the commas outside parentheses and quotes
    List<String> args = new ArrayList<>();
    StringBuilder arg = new StringBuilder();
    int depth = 0;
    for (Matcher t = TOKEN.matcher(m.group(2)); t.find(); ) {
      String tok = t.group();
      depth += tok.equals("(") ? 1 : tok.equals(")") ? -1 : 0;
      if (depth == 0 && tok.equals(",")) {
        args.add(arg.toString());
        arg.setLength(0);
      } else {
        arg.append(tok);
      }
    }
    if (!arg.toString().isBlank()) {
      args.add(arg.toString());
    }
    JsonArray declared = routine.has("arguments") ? routine.getAsJsonArray("arguments") : new JsonArray();
    if (args.size() != declared.size()) {
      throw new ApiError(400, "invalidQuery", "Procedure " + dataset + "." + name[name.length - 1] + " takes "
          + declared.size() + " argument(s), " + args.size() + " given");
    }
    Map<String, Object> values = new LinkedHashMap<>();
    StringBuilder select = new StringBuilder("SELECT 0");
    for (int i = 0; i < args.size(); i++) {
      select.append(", CAST((").append(args.get(i)).append(") AS ")
          .append(h2Type(declared.get(i).getAsJsonObject().getAsJsonObject("dataType").get("typeKind").getAsString())).append(')');
    }
    try (PreparedStatement st = db.prepareStatement(select.toString())) {
      for (int i = 1; i <= st.getParameterMetaData().getParameterCount(); i++) {
        st.setObject(i, parameters.isEmpty() ? null : parameters.remove(0));
      }
      try (ResultSet rs = st.executeQuery()) {
        rs.next();
        for (int i = 0; i < args.size(); i++) {
          values.put(declared.get(i).getAsJsonObject().get("name").getAsString().toLowerCase(), rs.getObject(i + 2));
        }
      }
    }
    // each use of an argument's name in the body becomes a ? marker of its value
    StringBuilder body = new StringBuilder();
    List<Object> bound = new ArrayList<>();
    String before = "";
    for (Matcher t = TOKEN.matcher(routine.get("definitionBody").getAsString()); t.find(); ) {
      String tok = t.group();
      boolean argument = values.containsKey(tok.toLowerCase()) && !before.equals(".");
      body.append(argument ? "?" : tok);
      if (argument) {
        bound.add(values.get(tok.toLowerCase()));
      }
      before = tok.isBlank() ? before : tok;
    }
    return runScript(body.toString(), null, bound);
  }

  /** Runs one statement; its ? markers take the next of the positional parameters. */
  private Result run(String sql, List<Object> parameters) throws SQLException {
    Result r = new Result();
    String verb = sql.trim().split("\\s+", 2)[0].toUpperCase();
    try (PreparedStatement st = db.prepareStatement(sql)) {
      for (int i = 1; i <= st.getParameterMetaData().getParameterCount(); i++) {
        st.setObject(i, parameters.isEmpty() ? null : parameters.remove(0));
      }
      if (st.execute()) {
        try (ResultSet rs = st.getResultSet()) {
          ResultSetMetaData md = rs.getMetaData();
          Set<String> names = new java.util.HashSet<>();
          int anonymous = 0;
          for (int i = 1; i <= md.getColumnCount(); i++) {
            String type = bigQueryType(md.getColumnType(i), md.getColumnTypeName(i), md.getScale(i));
            // as BigQuery names them: an expression with no alias f0_, f1_...; a repeated name name_1, name_2...
            String label = md.getColumnLabel(i).matches("[A-Za-z_][A-Za-z0-9_]*") ? md.getColumnLabel(i) : "f" + anonymous++ + "_";
            String name = label;
            for (int k = 1; !names.add(name.toLowerCase()); k++) {
              name = label + "_" + k;
            }
            r.fields.add(field(name, type,
                md.getColumnType(i) == Types.ARRAY ? "REPEATED" : "NULLABLE", null));
          }
          while (rs.next()) {
            JsonArray cells = new JsonArray();
            for (int i = 1; i <= md.getColumnCount(); i++) {
              JsonObject cell = new JsonObject();
              cell.add("v", cellValue(rs.getObject(i)));
              cells.add(cell);
            }
            JsonObject row = new JsonObject();
            row.add("f", cells);
            r.rows.add(row);
          }
        }
      } else {
        r.affected = verb.matches("INSERT|UPDATE|DELETE|MERGE") ? st.getUpdateCount() : 0;
        r.statementType = verb.equals("CREATE") || verb.equals("DROP") || verb.equals("ALTER")
            ? verb + "_" + sql.trim().split("\\s+")[1].toUpperCase() : verb;
      }
    }
    return r;
  }

  private static JsonElement cellValue(Object v) throws SQLException {
    if (v == null) {
      return JsonNull.INSTANCE;
    }
    if (v instanceof java.sql.Array) {
      v = ((java.sql.Array) v).getArray();
    }
    if (v instanceof Object[]) {
      JsonArray items = new JsonArray();
      for (Object item : (Object[]) v) {
        JsonObject cell = new JsonObject();
        cell.add("v", cellValue(item));
        items.add(cell);
      }
      return items;
    }
    if (v instanceof byte[]) {
      return new JsonPrimitive(Base64.getEncoder().encodeToString((byte[]) v));
    }
    if (v instanceof java.time.OffsetDateTime) {
      java.time.Instant t = ((java.time.OffsetDateTime) v).toInstant();
      return new JsonPrimitive(BigDecimal.valueOf(t.getEpochSecond()).add(BigDecimal.valueOf(t.getNano(), 9))
          .stripTrailingZeros().toPlainString());
    }
    if (v instanceof java.sql.Timestamp) {
      return new JsonPrimitive(((java.sql.Timestamp) v).toLocalDateTime().toString());
    }
    if (v instanceof java.time.LocalDateTime) {
      return new JsonPrimitive(v.toString());
    }
    if (v instanceof BigDecimal) {
      return new JsonPrimitive(((BigDecimal) v).toPlainString());
    }
    return new JsonPrimitive(v.toString());
  }

  /** The BigQuery (legacy) type name that a column of H2 answers to. */
  private static String bigQueryType(int sqlType, String typeName, int scale) {
    String name = typeName == null ? "" : typeName.toUpperCase();
    if (name.contains("ARRAY")) {
      name = name.replace("ARRAY", "").trim();
      if (name.isEmpty()) {
        return "STRING";
      }
      return bigQueryType(Types.OTHER, name, scale);
    }
    if (name.startsWith("JSON")) {
      return "JSON";
    }
    if (name.contains("WITH TIME ZONE")) {
      return name.startsWith("TIME ") ? "TIME" : "TIMESTAMP";
    }
    switch (sqlType) {
      case Types.BIGINT:
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.TINYINT:
        return "INTEGER";
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.REAL:
        return "FLOAT";
      case Types.NUMERIC:
      case Types.DECIMAL:
        return scale > 9 ? "BIGNUMERIC" : "NUMERIC";
      case Types.BOOLEAN:
      case Types.BIT:
        return "BOOLEAN";
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
      case Types.BLOB:
        return "BYTES";
      case Types.DATE:
        return "DATE";
      case Types.TIME:
        return "TIME";
      case Types.TIMESTAMP:
        return "DATETIME";
      case Types.TIMESTAMP_WITH_TIMEZONE:
        return "TIMESTAMP";
      case Types.OTHER:
        if (name.startsWith("BIGINT") || name.startsWith("INT")) {
          return "INTEGER";
        }
        if (name.startsWith("DOUBLE") || name.startsWith("FLOAT") || name.startsWith("REAL")) {
          return "FLOAT";
        }
        if (name.startsWith("BOOL")) {
          return "BOOLEAN";
        }
        if (name.startsWith("NUMERIC") || name.startsWith("DECIMAL")) {
          return "NUMERIC";
        }
        if (name.startsWith("DATE")) {
          return "DATE";
        }
        if (name.startsWith("TIMESTAMP")) {
          return "DATETIME";
        }
        return "STRING";
      default:
        return "STRING";
    }
  }

  /** The H2 column type for a BigQuery type name (legacy or standard). */
  private static String h2Type(String bigQueryType) {
    String t = bigQueryType.toUpperCase();
    Matcher params = Pattern.compile("^(\\w+)\\s*(\\(.*\\))$").matcher(t);
    String args = "";
    if (params.find()) {
      t = params.group(1);
      args = params.group(2);
    }
    switch (t) {
      case "INTEGER":
      case "INT64":
      case "INT":
      case "SMALLINT":
      case "BIGINT":
      case "TINYINT":
      case "BYTEINT":
        return "BIGINT";
      case "FLOAT":
      case "FLOAT64":
        return "DOUBLE PRECISION";
      case "NUMERIC":
      case "DECIMAL":
        return args.isEmpty() ? "NUMERIC(38, 9)" : "NUMERIC" + args;
      case "BIGNUMERIC":
      case "BIGDECIMAL":
        return args.isEmpty() ? "NUMERIC(76, 38)" : "NUMERIC" + args;
      case "BOOLEAN":
      case "BOOL":
        return "BOOLEAN";
      case "BYTES":
        return "VARBINARY";
      case "DATE":
        return "DATE";
      case "TIME":
        return "TIME";
      case "DATETIME":
        return "TIMESTAMP";
      case "TIMESTAMP":
        return "TIMESTAMP WITH TIME ZONE";
      case "JSON":
      case "RECORD":
      case "STRUCT":
        return "JSON";
      default:
        return "VARCHAR";
    }
  }

  private static final Pattern TOKEN = Pattern.compile(
      "'(?:[^'\\\\]|\\\\.|'')*'|\"(?:[^\"\\\\]|\\\\.)*\"|`[^`]*`|\\[[A-Za-z0-9_\\-:.]+\\]|[A-Za-z_][A-Za-z0-9_]*|--[^\n]*|\\s+|.",
      Pattern.DOTALL);

  /**
   * BigQuery SQL as H2 takes it: backticked or bracketed (legacy) `project.dataset.table` names become
   * "dataset"."table", the standard type names become H2's, and string literals in double quotes single.
   */
  static String translate(String sql) {
    // `p`.`d`.`t` and `p`.d.t as `p.d.t`
    sql = sql.replace("`.`", ".").replaceAll("`([^`.]+)`(\\.[A-Za-z_]\\w*\\.[A-Za-z_]\\w*)", "`$1$2`");
    StringBuilder out = new StringBuilder();
    Matcher m = TOKEN.matcher(sql);
    String previousWord = "";
    while (m.find()) {
      String t = m.group();
      if (t.startsWith("`") || (t.startsWith("[") && t.length() > 2)) {
        String inner = t.substring(1, t.length() - 1).replace(':', '.');
        String[] parts = inner.split("\\.");
        int from = parts.length >= 3 ? parts.length - 2 : 0;
        StringBuilder name = new StringBuilder();
        for (int i = from; i < parts.length; i++) {
          name.append(i > from ? "." : "").append(q(parts[i]));
        }
        out.append(name);
      } else if (t.startsWith("\"")) {
        out.append('\'').append(t.substring(1, t.length() - 1).replace("'", "''").replace("\\\"", "\"")).append('\'');
      } else if (t.startsWith("'")) {
        out.append(t.replace("\\'", "''"));
      } else if (Character.isLetter(t.charAt(0)) || t.charAt(0) == '_') {
        String up = t.toUpperCase();
        boolean typePosition = previousWord.equals("AS") || previousWord.equals("COLUMN") || previousWord.matches("[A-Za-z_][A-Za-z0-9_]*");
        if (up.matches("INT64|FLOAT64|BOOL|BYTES|BIGNUMERIC|BIGDECIMAL|STRING|DATETIME") && typePosition) {
          out.append(up.equals("STRING") ? "VARCHAR" : h2Type(up));
        } else if (up.equals("TIMESTAMP") && (previousWord.equals("AS") || isDdlType(out))) {
          out.append("TIMESTAMP WITH TIME ZONE");
        } else {
          out.append(t);
        }
        previousWord = up;
      } else {
        out.append(t);
        if (!t.trim().isEmpty()) {
          previousWord = t;
        }
      }
    }
    return out.toString();
  }

  private static boolean isDdlType(StringBuilder soFar) {
    String s = soFar.toString().trim().toUpperCase();
    return (s.startsWith("CREATE") || s.startsWith("ALTER")) && s.matches("(?s).*[(,]\\s*\"?[A-Za-z0-9_]+\"?\\s*$|(?s).*ADD COLUMN\\s+\"?[A-Za-z0-9_]+\"?\\s*$");
  }

  private static List<String> splitStatements(String sql) {
    List<String> list = new ArrayList<>();
    StringBuilder cur = new StringBuilder();
    Matcher m = TOKEN.matcher(sql);
    while (m.find()) {
      if (m.group().equals(";")) {
        if (!cur.toString().trim().isEmpty()) {
          list.add(cur.toString());
        }
        cur.setLength(0);
      } else {
        cur.append(m.group());
      }
    }
    if (!cur.toString().trim().isEmpty()) {
      list.add(cur.toString());
    }
    return list;
  }

  private void exec(String sql) throws SQLException {
    synchronized (db) {
      try (Statement st = db.createStatement()) {
        st.execute(sql);
      }
    }
  }

  static String q(String name) {
    return '"' + name.replace("\"", "\"\"") + '"';
  }

  private static JsonObject json(byte[] body) {
    if (body.length == 0) {
      return new JsonObject();
    }
    return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    in.transferTo(out);
    return out.toByteArray();
  }

  private static Map<String, String> parseQuery(String raw) {
    Map<String, String> map = new LinkedHashMap<>();
    if (raw != null) {
      for (String pair : raw.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) {
          map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
              URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
      }
    }
    return map;
  }

  /** A cell's value back as a row value: a repeated cell's [{"v":x}] items as [x]. */
  private static JsonElement plain(JsonElement v) {
    if (!v.isJsonArray()) {
      return v;
    }
    JsonArray items = new JsonArray();
    for (JsonElement e : v.getAsJsonArray()) {
      items.add(e.getAsJsonObject().get("v"));
    }
    return items;
  }
}
