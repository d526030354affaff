package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Oracle Cloud Infrastructure Object Storage for the os://bucket/path locations
 * (OracleCloudStorageProvider): the location's parameters, and the file-system connection over
 * the OCI REST API (https://objectstorage.REGION.oraclecloud.com/n/NAMESPACE/b/BUCKET/o/OBJECT),
 * each request signed with the user's API key (RSA-SHA256 over the (request-target), host and
 * date headers; key id OracleTenancy/OracleUser/OracleFingerprint, the PEM key in
 * OraclePrivateKey, as text or a file). The namespace is OracleNamespace, else the tenancy's.
 */
final class OracleStorageSupport
{
	private OracleStorageSupport()
	{
	}

	/** The parameters of an os://bucket/path location: the object path (bucket first). */
	static HashMap<String, String> parseUrl(String url, String prefix) throws SqlException
	{
		HashMap<String, String> params = new HashMap<String, String>();
		String location = ConnectionStrings.normalize(url);
		if (location.regionMatches(true, 0, prefix, 0, prefix.length()))
			location = location.substring(prefix.length());
		while (location.startsWith("/"))
			location = location.substring(1);
		if (StringUtil.isEmpty(location))
			throw ExceptionBuilder.error("The '{0}' location has no bucket. The format is {1}bucket/path", url, prefix);
		params.put("cdata_internal_absolute_path", location);
		return params;
	}

	static FileSystemConnection openConnection(ConnectionSession session, TransferListener options) throws SqlException
	{
		return new ObjectStorageConnection(session, options);
	}

	private static String setting(ConnectionSession session, String name) throws SqlException
	{
		return StringUtil.defaultIfEmpty(session.getProperty(name), session.getConnectionSetting(name));
	}

	/** The private key of a PEM text (PKCS#8 "PRIVATE KEY" or PKCS#1 "RSA PRIVATE KEY") or of the PEM file it names. */
	static PrivateKey readPrivateKey(String keyOrFile) throws Exception
	{
		String pem = keyOrFile.contains("-----BEGIN") ? keyOrFile
				: new String(Files.readAllBytes(new File(keyOrFile.trim()).toPath()), StandardCharsets.US_ASCII);
		if (pem.contains("ENCRYPTED"))
			throw ExceptionBuilder.error("The OraclePrivateKey must not be encrypted.");
		boolean pkcs1 = pem.contains("BEGIN RSA PRIVATE KEY");
		String body = pem.replaceAll("-----(BEGIN|END)[^-]*-----", "").replaceAll("\\s", "");
		byte[] der = Base64.getDecoder().decode(body);
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs1 ? pkcs8Of(der) : der));
	}

	/** A PKCS#1 RSA key as PKCS#8: SEQUENCE { version 0, AlgorithmIdentifier rsaEncryption, OCTET STRING key }. */
	private static byte[] pkcs8Of(byte[] pkcs1)
	{
		byte[] head = { 0x02, 0x01, 0x00, 0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01,
				0x01, 0x05, 0x00 };
		byte[] key = derOf(0x04, pkcs1);
		byte[] body = new byte[head.length + key.length];
		System.arraycopy(head, 0, body, 0, head.length);
		System.arraycopy(key, 0, body, head.length, key.length);
		return derOf(0x30, body);
	}

	/** A DER element: its tag, its length (short or long form) and its content. */
	private static byte[] derOf(int tag, byte[] content)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int n = content.length;
		if (n < 128)
		{
			out.write(n);
		}
		else
		{
			int bytes = n > 0xffffff ? 4 : n > 0xffff ? 3 : n > 0xff ? 2 : 1;
			out.write(0x80 | bytes);
			for (int i = bytes - 1; i >= 0; i--)
				out.write(n >> (8 * i));
		}
		out.write(content, 0, n);
		return out.toByteArray();
	}

	/** The Authorization header value of a request: the signature of its (request-target), host and date. */
	static String authorization(String keyId, PrivateKey key, String method, String url, String date) throws Exception
	{
		URI uri = URI.create(url);
		String target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
		String host = uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
		String signing = "(request-target): " + method.toLowerCase() + " " + target + "\n" + "host: " + host + "\n" + "date: " + date;
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(key);
		signer.update(signing.getBytes(StandardCharsets.UTF_8));
		String signature = Base64.getEncoder().encodeToString(signer.sign());
		return "Signature version=\"1\",keyId=\"" + keyId + "\",algorithm=\"rsa-sha256\",headers=\"(request-target) host date\",signature=\""
				+ signature + "\"";
	}

	/** The connection to the buckets of a namespace in a region. */
	private static final class ObjectStorageConnection implements FileSystemConnection
	{
		private final ConnectionSession session;
		private final TransferListener options;
		private final String endpoint;
		private final String keyId;
		private final PrivateKey key;
		private String namespace;

		ObjectStorageConnection(ConnectionSession session, TransferListener options) throws SqlException
		{
			this.session = session;
			this.options = options;
			String region = StringUtil.defaultIfEmpty(setting(session, "Region"), "us-ashburn-1");
			endpoint = "https://objectstorage." + region + ".oraclecloud.com";
			String tenancy = setting(session, "OracleTenancy");
			String user = setting(session, "OracleUser");
			String fingerprint = setting(session, "OracleFingerprint");
			String privateKey = setting(session, "OraclePrivateKey");
			if (StringUtil.isEmpty(tenancy) || StringUtil.isEmpty(user) || StringUtil.isEmpty(fingerprint) || StringUtil.isEmpty(privateKey))
				throw ExceptionBuilder.configError("OracleTenancy, OracleUser, OracleFingerprint and OraclePrivateKey are required to connect to Oracle Cloud Object Storage.");
			keyId = tenancy + "/" + user + "/" + fingerprint;
			try
			{
				key = readPrivateKey(privateKey);
			}
			catch (SqlException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw ExceptionFactory.wrap(e, ExceptionBuilder.formatError("The OraclePrivateKey could not be read. {0}", StringUtil.messageOf(e)));
			}
			namespace = setting(session, "OracleNamespace");
		}

		/** Sends a signed request; the response body goes to the handler when one is given. */
		private RequestExecution send(String method, String url, byte[] body, ParserCallback handler) throws SqlException
		{
			UploadRequest request = new UploadRequest(null, session.getConnection());
			request.setUrl(url);
			request.setTimeout(StringUtil.toInt(session.getConnectionSetting("Timeout"), 60));
			String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
			request.setHeader("Date", date);
			try
			{
				request.setAuthorization(authorization(keyId, key, method, url, date));
			}
			catch (Exception e)
			{
				throw ExceptionFactory.wrap(e);
			}
			if (body != null)
			{
				request.setContentType("application/octet-stream");
				request.setBody(body);
			}
			options.onRequest(method + " " + url);
			RequestExecution execution = new RequestExecution(request);
			if (handler != null)
				execution.setHandler(handler);
			try
			{
				execution.execute(method);
				return execution;
			}
			finally
			{
				execution.close();
			}
		}

		private String namespace() throws SqlException
		{
			if (StringUtil.isEmpty(namespace))
			{
				String text = send("GET", endpoint + "/n/", null, null).getResponseText().trim();
				namespace = text.startsWith("\"") ? (String) JsonValueReader.parse(text) : text;
			}
			return namespace;
		}

		private String bucketUrl(String bucket) throws SqlException
		{
			return endpoint + "/n/" + StringUtil.urlEncode(namespace(), true) + "/b/" + StringUtil.urlEncode(bucket, true);
		}

		private String objectUrl(String bucket, String object) throws SqlException
		{
			return bucketUrl(bucket) + "/o/" + StringUtil.urlEncode(object, true);
		}

		private SqlException translate(String path, SqlException e)
		{
			return "404".equals(ExceptionFactory.statusCodeOf(e)) ? ExceptionBuilder.notFound(path, e) : e;
		}

		@Override
		public void download(RemoteFileTask task) throws SqlException
		{
			String path = task.getPath();
			String bucket = PathUtil.getContainer(path);
			String object = PathUtil.normalizePath(path.substring(bucket.length()));
			if (StringUtil.isEmpty(object))
				throw ExceptionBuilder.error("Could not find the object path!");
			try
			{
				send("GET", objectUrl(bucket, object), null, options);
			}
			catch (SqlException e)
			{
				throw translate(path, e);
			}
		}

		@Override
		public FileList list(RemoteFileTask task) throws SqlException
		{
			String path = task.getPath();
			if (path.length() > 0 && !path.endsWith("/"))
				path = path + "/";
			String bucket = PathUtil.getContainer(path);
			String prefix = PathUtil.normalizePath(path.substring(bucket.length()));
			FileList files = new FileList();
			String start = null;
			try
			{
				do
				{
					StringBuilder url = new StringBuilder(bucketUrl(bucket)).append("/o?delimiter=%2F&fields=name%2Csize%2CtimeCreated%2CtimeModified");
					if (!StringUtil.isEmpty(prefix))
						url.append("&prefix=").append(StringUtil.urlEncode(prefix, true));
					if (start != null)
						url.append("&start=").append(StringUtil.urlEncode(start, true));
					Object json = JsonValueReader.parse(send("GET", url.toString(), null, null).getResponseText());
					Object objects = JsonValueReader.select(json, "objects");
					if (objects instanceof List)
					{
						for (Object o : (List<?>) objects)
						{
							Map<?, ?> entry = (Map<?, ?>) o;
							String name = (String) entry.get("name");
							String relative = name.substring(Math.min(prefix.length(), name.length()));
							if (StringUtil.isEmpty(relative))
								continue;
							files.add(new RemoteFileTask(session.getDriver(), bucket + "/" + name, relative, true,
									time(entry.get("timeCreated")), time(entry.get("timeModified"))));
						}
					}
					Object prefixes = JsonValueReader.select(json, "prefixes");
					if (prefixes instanceof List)
					{
						for (Object p : (List<?>) prefixes)
						{
							String full = (String) p;
							String relative = full.substring(Math.min(prefix.length(), full.length()));
							if (relative.endsWith("/"))
								relative = relative.substring(0, relative.length() - 1);
							if (!StringUtil.isEmpty(relative))
								files.add(new RemoteFileTask(session.getDriver(), bucket + "/" + full, relative, false));
						}
					}
					Object next = JsonValueReader.select(json, "nextStartWith");
					start = next instanceof String && ((String) next).length() > 0 ? (String) next : null;
				}
				while (start != null);
			}
			catch (SqlException e)
			{
				throw translate(path, e);
			}
			return files;
		}

		private static long time(Object value)
		{
			return value instanceof String ? DateTimeValue.parse((String) value).getMillis() : -1L;
		}

		@Override
		public void close()
		{
			if (options != null)
				options.close();
		}

		/** Whether the object, or an object under the path as a folder, is in the bucket. */
		@Override
		public boolean exists(RemoteFileTask task)
		{
			String path = task.getPath();
			String bucket = PathUtil.getContainer(path);
			String object = PathUtil.normalizePath(path.substring(bucket.length()));
			try
			{
				if (StringUtil.isEmpty(object))
				{
					send("HEAD", bucketUrl(bucket), null, null);
					return true;
				}
				try
				{
					send("HEAD", objectUrl(bucket, object), null, null);
					return true;
				}
				catch (SqlException e)
				{
					if (!"404".equals(ExceptionFactory.statusCodeOf(e)))
						throw e;
				}
				String folder = object.endsWith("/") ? object : object + "/";
				String url = bucketUrl(bucket) + "/o?limit=1&prefix=" + StringUtil.urlEncode(folder, true);
				Object objects = JsonValueReader.select(JsonValueReader.parse(send("GET", url, null, null).getResponseText()), "objects");
				return objects instanceof List && !((List<?>) objects).isEmpty();
			}
			catch (SqlException e)
			{
				ConnectionStrings.logError(session.getLogger(), e);
				return false;
			}
		}

		@Override
		public void upload(RemoteFileTask task, InputStream content) throws SqlException
		{
			String path = task.getPath();
			String bucket = PathUtil.getContainer(path);
			String object = PathUtil.normalizePath(path.substring(bucket.length()));
			if (StringUtil.isEmpty(object))
				throw ExceptionBuilder.error("Could not find the object path!");
			byte[] data;
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[65536];
				int n;
				while ((n = content.read(buffer)) > 0)
					out.write(buffer, 0, n);
				data = out.toByteArray();
			}
			catch (Exception e)
			{
				throw ExceptionFactory.wrap(e);
			}
			try
			{
				send("PUT", objectUrl(bucket, object), data, null);
			}
			catch (SqlException e)
			{
				throw translate(path, e);
			}
		}

		@Override
		public void flush()
		{
			if (options != null)
				options.flush();
		}
	}
}
