package ZenteVan;

/**
 * The URLs of the Google Cloud Storage JSON API (or of the private endpoint that stands for it,
 * PrivateEndpointNameCloudStorage), and the error of a failed request.
 */
public class CloudStorageApi
{
	public static final String ENDPOINT = "https://storage.googleapis.com";

	/** The URL of an object; encodedName is the object's name percent-encoded as one path segment. */
	public static String objectUrl(String bucket, String encodedName)
	{
		return privateEndpointObjectUrl(bucket, encodedName, ENDPOINT);
	}

	public static String privateEndpointObjectUrl(String bucket, String encodedName, String endpoint)
	{
		return base(endpoint) + "/storage/v1/b/" + StringUtil.urlEncode(bucket) + "/o/" + encodedName;
	}

	/** The URL that a simple (media) upload of the named object is posted to. */
	public static String uploadUrl(String bucket, String objectName, String endpoint)
	{
		return base(StringUtil.isNullOrEmpty(endpoint) ? ENDPOINT : endpoint) + "/upload/storage/v1/b/"
			+ StringUtil.urlEncode(bucket) + "/o?uploadType=media&name=" + StringUtil.urlEncode(objectName);
	}

	/** The error of a request that failed with the status (0: no answer) and the cause. */
	public static CloudStorageException toException(int status, Exception cause)
	{
		String message = StringUtil.getMessage(cause);
		if (status == 404)
		{
			message = "The object was not found in Cloud Storage: " + message;
		}
		else if (status == 401 || status == 403)
		{
			message = "Cloud Storage refused the request (" + status + "): " + message;
		}
		else if (status > 0)
		{
			message = "Cloud Storage request failed (" + status + "): " + message;
		}
		else
		{
			message = "Cloud Storage request failed: " + message;
		}
		return new CloudStorageException(status, message, cause);
	}

	private static String base(String endpoint)
	{
		return endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
	}
}
