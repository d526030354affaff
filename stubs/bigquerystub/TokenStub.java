/*
 * Stand-in for the places the driver gets its Google access tokens from, for trying and testing
 * the authentication schemes on this machine. Not Google's, AWS's or Azure's services: a small HTTP
 * server on 127.0.0.1 that answers
 *   POST /token      Google's OAuth token endpoint (PrivateEndpointNameAccessTokenUrl): the
 *                    refresh_token grant (client id and secret and refresh token known to the stub)
 *                    and the urn:ietf:params:oauth:grant-type:jwt-bearer grant (an RS256 JWT whose
 *                    signature is checked with the public key of its issuer given to the stub);
 *   POST /v1/token   Google's STS (PrivateEndpointNameSts): the token exchange of workload identity
 *                    federation, for an AWS signed GetCallerIdentity request (its Signature Version 4
 *                    checked with the secret key of its access key given to the stub) or an Azure
 *                    token the stub issued;
 *   GET  /computeMetadata/v1/instance/service-accounts/default/token   the GCP metadata server;
 *   GET  /metadata/identity/oauth2/token                               the Azure instance metadata service;
 *   PUT  /latest/api/token, GET /latest/meta-data/...                  the EC2 instance metadata service
 *                    (instance role credentials and region).
 * The metadata services are reached through the system properties ZenteVan.GcpMetadataEndpoint,
 * ZenteVan.AzureMetadataEndpoint and ZenteVan.Ec2MetadataEndpoint set to getEndpoint().
 * A refused request is answered 400 {"error": ..., "error_description": ...}.
 *
 * Start: java -cp <test classpath> bigquerystub.TokenStub PORT
 */
package bigquerystub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TokenStub {
  private final HttpServer server;
  private final Map<String, String> clients = new ConcurrentHashMap<>();
  private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
  private final Map<String, PublicKey> serviceAccounts = new ConcurrentHashMap<>();
  private final Map<String, String> awsKeys = new ConcurrentHashMap<>();
  private final Set<String> azureTokens = ConcurrentHashMap.newKeySet();
  private final Set<String> issued = ConcurrentHashMap.newKeySet();
  private final List<String> requests = new CopyOnWriteArrayList<>();
  private final AtomicInteger counter = new AtomicInteger();
  private volatile int expiresIn = 3600;
  private volatile JsonObject lastJwtHeader;
  private volatile JsonObject lastJwtClaims;

  /** An answer refusing the request. */
  static class Refused extends Exception {
    final String error;

    Refused(String error, String description) {
      super(description);
      this.error = error;
    }
  }

  public TokenStub(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** The value for PrivateEndpointNameAccessTokenUrl, PrivateEndpointNameSts and the metadata endpoints. */
  public String getEndpoint() {
    return "http://127.0.0.1:" + getPort();
  }

  public void stop() {
    server.stop(0);
  }

  /** An OAuth client the token endpoint knows. */
  public void addClient(String clientId, String clientSecret) {
    clients.put(clientId, clientSecret);
  }

  /** A refresh token the token endpoint accepts. */
  public void addRefreshToken(String refreshToken) {
    refreshTokens.add(refreshToken);
  }

  /** A service account: the JWTs it issues must be signed with the private half of the key. */
  public void addServiceAccount(String issuer, PublicKey key) {
    serviceAccounts.put(issuer, key);
  }

  /** An AWS access key and its secret; also the credentials of the EC2 instance role. */
  public void addAwsKey(String accessKey, String secretKey) {
    awsKeys.put(accessKey, secretKey);
  }

  /** The lifetime in seconds of the tokens issued from now on. */
  public void setExpiresIn(int seconds) {
    expiresIn = seconds;
  }

  /** True when the stub issued the access token. */
  public boolean isIssued(String token) {
    return issued.contains(token);
  }

  /** The requests served, "METHOD /path" each. */
  public List<String> getRequests() {
    return requests;
  }

  /** The header and claims of the last JWT whose signature checked out. */
  public JsonObject getLastJwtHeader() {
    return lastJwtHeader;
  }

  public JsonObject getLastJwtClaims() {
    return lastJwtClaims;
  }

  public static void main(String[] args) throws Exception {
    TokenStub stub = new TokenStub(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    System.out.println("Token stand-in on " + stub.getEndpoint());
  }

  // ---- HTTP ----

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    requests.add(ex.getRequestMethod() + " " + path);
    int status = 200;
    String type = "application/json";
    String body;
    try {
      Object answer = route(ex, path);
      if (answer instanceof JsonObject) {
        body = answer.toString();
      } else {
        body = (String) answer;
        type = "text/plain";
      }
    } catch (Refused e) {
      status = path.startsWith("/token") || path.startsWith("/v1/") ? 400 : 401;
      JsonObject error = new JsonObject();
      error.addProperty("error", e.error);
      error.addProperty("error_description", e.getMessage());
      body = error.toString();
    } catch (Exception e) {
      status = 400;
      JsonObject error = new JsonObject();
      error.addProperty("error", "invalid_request");
      error.addProperty("error_description", String.valueOf(e.getMessage()));
      body = error.toString();
    }
    if (body == null) {
      status = 404;
      body = "";
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
    ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  private Object route(HttpExchange ex, String path) throws Exception {
    Map<String, String> query = form(ex.getRequestURI().getRawQuery());
    if (path.equals("/token") && ex.getRequestMethod().equals("POST")) {
      return token(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)), ex);
    }
    if (path.equals("/v1/token") && ex.getRequestMethod().equals("POST")) {
      return exchange(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
    }
    if (path.equals("/computeMetadata/v1/instance/service-accounts/default/token")) {
      if (!"Google".equals(ex.getRequestHeaders().getFirst("Metadata-Flavor"))) {
        throw new Refused("forbidden", "Missing Metadata-Flavor: Google header.");
      }
      return issue();
    }
    if (path.equals("/metadata/identity/oauth2/token")) {
      if (!"true".equals(ex.getRequestHeaders().getFirst("Metadata"))) {
        throw new Refused("bad_request", "Required metadata header not specified");
      }
      if (query.get("resource") == null || query.get("api-version") == null) {
        throw new Refused("invalid_request", "The resource and api-version parameters are required.");
      }
      JsonObject answer = issue();
      azureTokens.add(answer.get("access_token").getAsString());
      answer.addProperty("resource", query.get("resource"));
      answer.addProperty("expires_in", String.valueOf(expiresIn));
      return answer;
    }
    if (path.equals("/latest/api/token") && ex.getRequestMethod().equals("PUT")) {
      return "imds-" + UUID.randomUUID();
    }
    if (path.startsWith("/latest/meta-data/")) {
      String token = ex.getRequestHeaders().getFirst("X-aws-ec2-metadata-token");
      if (token == null || !token.startsWith("imds-")) {
        throw new Refused("unauthorized", "IMDSv2 session token required.");
      }
      if (path.equals("/latest/meta-data/placement/region")) {
        return "us-west-2";
      }
      if (path.equals("/latest/meta-data/iam/security-credentials/")) {
        return "stub-role";
      }
      if (path.equals("/latest/meta-data/iam/security-credentials/stub-role") && !awsKeys.isEmpty()) {
        Map.Entry<String, String> key = awsKeys.entrySet().iterator().next();
        JsonObject credentials = new JsonObject();
        credentials.addProperty("Code", "Success");
        credentials.addProperty("AccessKeyId", key.getKey());
        credentials.addProperty("SecretAccessKey", key.getValue());
        credentials.addProperty("Token", "stub-session-token");
        return credentials;
      }
    }
    return null;
  }

  /** The OAuth token endpoint. */
  private JsonObject token(Map<String, String> form, HttpExchange ex) throws Exception {
    String grant = form.get("grant_type");
    if ("refresh_token".equals(grant)) {
      String id = form.get("client_id");
      String secret = form.get("client_secret");
      String basic = ex.getRequestHeaders().getFirst("Authorization");
      if (id == null && basic != null && basic.startsWith("Basic ")) {
        String pair = new String(Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8);
        id = URLDecoder.decode(pair.substring(0, pair.indexOf(':')), StandardCharsets.UTF_8);
        secret = URLDecoder.decode(pair.substring(pair.indexOf(':') + 1), StandardCharsets.UTF_8);
      }
      if (id == null || !clients.containsKey(id) || !clients.get(id).equals(secret)) {
        throw new Refused("invalid_client", "The OAuth client was not found.");
      }
      if (!refreshTokens.contains(form.get("refresh_token"))) {
        throw new Refused("invalid_grant", "Token has been expired or revoked.");
      }
      return issue();
    }
    if ("urn:ietf:params:oauth:grant-type:jwt-bearer".equals(grant)) {
      String[] parts = String.valueOf(form.get("assertion")).split("\\.");
      if (parts.length != 3) {
        throw new Refused("invalid_grant", "Invalid JWT: not a compact JWS.");
      }
      JsonObject header = JsonParser.parseString(text(parts[0])).getAsJsonObject();
      JsonObject claims = JsonParser.parseString(text(parts[1])).getAsJsonObject();
      if (!"RS256".equals(string(header, "alg"))) {
        throw new Refused("invalid_grant", "Invalid JWT: the algorithm must be RS256.");
      }
      PublicKey key = serviceAccounts.get(string(claims, "iss"));
      if (key == null) {
        throw new Refused("invalid_grant", "Invalid JWT: unknown issuer " + string(claims, "iss") + ".");
      }
      Signature verifier = Signature.getInstance("SHA256withRSA");
      verifier.initVerify(key);
      verifier.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
      if (!verifier.verify(Base64.getUrlDecoder().decode(parts[2]))) {
        throw new Refused("invalid_grant", "Invalid JWT Signature.");
      }
      long now = System.currentTimeMillis() / 1000;
      if (!claims.has("exp") || !claims.has("iat") || claims.get("exp").getAsLong() <= now
          || claims.get("iat").getAsLong() > now + 300 || claims.get("exp").getAsLong() - claims.get("iat").getAsLong() > 3600) {
        throw new Refused("invalid_grant", "Invalid JWT: the token must be valid now and for at most an hour.");
      }
      if (string(claims, "aud") == null || string(claims, "scope") == null) {
        throw new Refused("invalid_grant", "Invalid JWT: aud and scope are required.");
      }
      lastJwtHeader = header;
      lastJwtClaims = claims;
      return issue();
    }
    throw new Refused("unsupported_grant_type", "Invalid grant_type: " + grant);
  }

  /** The STS token exchange. */
  private JsonObject exchange(Map<String, String> form) throws Exception {
    if (!"urn:ietf:params:oauth:grant-type:token-exchange".equals(form.get("grant_type"))) {
      throw new Refused("unsupported_grant_type", "Invalid grant_type: " + form.get("grant_type"));
    }
    String audience = form.get("audience");
    if (audience == null || !audience.matches("//iam\\.googleapis\\.com/projects/[^/]+/locations/global/workloadIdentityPools/[^/]+/providers/[^/]+")) {
      throw new Refused("invalid_request", "Invalid audience: " + audience);
    }
    String type = form.get("subject_token_type");
    String subject = form.get("subject_token");
    if ("urn:ietf:params:aws:token-type:aws4_request".equals(type)) {
      checkAws(JsonParser.parseString(URLDecoder.decode(subject, StandardCharsets.UTF_8)).getAsJsonObject(), audience);
    } else if ("urn:ietf:params:oauth:token-type:jwt".equals(type)) {
      if (!azureTokens.contains(subject)) {
        throw new Refused("invalid_grant", "The subject token was not issued by the identity provider.");
      }
    } else {
      throw new Refused("invalid_request", "Invalid subject_token_type: " + type);
    }
    JsonObject answer = issue();
    answer.addProperty("issued_token_type", "urn:ietf:params:oauth:token-type:access_token");
    return answer;
  }

  /** Checks an AWS signed GetCallerIdentity request: its target resource and its Signature Version 4. */
  private void checkAws(JsonObject request, String audience) throws Exception {
    Map<String, String> headers = new TreeMap<>();
    for (JsonElement e : request.getAsJsonArray("headers")) {
      headers.put(string(e.getAsJsonObject(), "key").toLowerCase(), string(e.getAsJsonObject(), "value"));
    }
    String url = string(request, "url");
    if (!"POST".equals(string(request, "method")) || url == null || !url.contains("Action=GetCallerIdentity")) {
      throw new Refused("invalid_grant", "The subject token is not a GetCallerIdentity request.");
    }
    if (!audience.equals(headers.get("x-goog-cloud-target-resource"))) {
      throw new Refused("invalid_grant", "The subject token is for another target resource.");
    }
    String auth = headers.remove("authorization");
    java.util.regex.Matcher m = java.util.regex.Pattern
        .compile("AWS4-HMAC-SHA256 Credential=([^/]+)/(\\d{8})/([^/]+)/sts/aws4_request, SignedHeaders=([^,]+), Signature=([0-9a-f]+)")
        .matcher(auth == null ? "" : auth);
    if (!m.matches() || !awsKeys.containsKey(m.group(1))) {
      throw new Refused("invalid_grant", "The AWS request is not signed by a known access key.");
    }
    StringBuilder canonical = new StringBuilder("POST\n/\n").append(url.substring(url.indexOf('?') + 1)).append('\n');
    for (String name : m.group(4).split(";")) {
      canonical.append(name).append(':').append(headers.get(name).trim()).append('\n');
    }
    canonical.append('\n').append(m.group(4)).append('\n').append(hex(sha256("")));
    String scope = m.group(2) + "/" + m.group(3) + "/sts/aws4_request";
    String toSign = "AWS4-HMAC-SHA256\n" + headers.get("x-amz-date") + "\n" + scope + "\n" + hex(sha256(canonical.toString()));
    byte[] key = hmac(("AWS4" + awsKeys.get(m.group(1))).getBytes(StandardCharsets.UTF_8), m.group(2));
    key = hmac(hmac(hmac(key, m.group(3)), "sts"), "aws4_request");
    if (!hex(hmac(key, toSign)).equals(m.group(5))) {
      throw new Refused("invalid_grant", "The AWS request signature does not match.");
    }
  }

  private JsonObject issue() {
    String token = "ya29.stub-" + counter.incrementAndGet() + "-" + UUID.randomUUID();
    issued.add(token);
    JsonObject answer = new JsonObject();
    answer.addProperty("access_token", token);
    answer.addProperty("expires_in", expiresIn);
    answer.addProperty("token_type", "Bearer");
    return answer;
  }

  // ---- helpers ----

  private static Map<String, String> form(String text) {
    Map<String, String> values = new LinkedHashMap<>();
    if (text == null) {
      return values;
    }
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return values;
  }

  private static String text(String base64url) {
    return new String(Base64.getUrlDecoder().decode(base64url), StandardCharsets.UTF_8);
  }

  private static String string(JsonObject o, String name) {
    return o.has(name) && o.get(name).isJsonPrimitive() ? o.get(name).getAsString() : null;
  }

  private static byte[] sha256(String text) throws Exception {
    return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
  }

  private static byte[] hmac(byte[] key, String text) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(key, "HmacSHA256"));
    return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
  }

  private static String hex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }
}
