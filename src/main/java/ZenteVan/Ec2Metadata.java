package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The EC2 instance id of the machine the driver runs on (the script item _about.ec2instanceid),
 * read once from the instance metadata service. Off EC2 there is none (null). The service's
 * address is the system property ZenteVan.Ec2MetadataEndpoint, by default the EC2 one.
 */
public class Ec2Metadata
{
	/** The system property that sets the metadata service's address. */
	public static final String ENDPOINT_PROPERTY = "ZenteVan.Ec2MetadataEndpoint";

	/** The EC2 instance metadata service. */
	public static final String DEFAULT_ENDPOINT = "http://169.254.169.254";

	private static final int TIMEOUT_MS = 1000;

	private static String instanceId;
	private static boolean known = false;

	/** The instance id, or null when the metadata service does not answer. */
	public static synchronized String getInstanceId()
	{
		if (!known)
		{
			instanceId = readInstanceId(System.getProperty(ENDPOINT_PROPERTY, DEFAULT_ENDPOINT));
			known = true;
		}
		return instanceId;
	}

	/** Asks the service: a session token first (IMDSv2), then the instance id with or without it. */
	static String readInstanceId(String endpoint)
	{
		String base = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
		String token = request("PUT", base + "/latest/api/token", "X-aws-ec2-metadata-token-ttl-seconds", "60");
		String id = request("GET", base + "/latest/meta-data/instance-id", token == null ? null : "X-aws-ec2-metadata-token", token);
		return StringUtil.isNullOrEmpty(id) ? null : id.trim();
	}

	/** The body of a 200 answer, or null for any other answer or when there is none. */
	private static String request(String method, String url, String header, String value)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection(java.net.Proxy.NO_PROXY);
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (header != null)
			{
				conn.setRequestProperty(header, value);
			}
			if (conn.getResponseCode() != 200)
			{
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0)
			{
				body.write(buf, 0, n);
			}
			in.close();
			return new String(body.toByteArray(), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}
}
