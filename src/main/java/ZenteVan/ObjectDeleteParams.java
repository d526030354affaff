package ZenteVan;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What ObjectBucketDeleter deletes: the object (bucket, prefix and name), the request options
 * (query parameters such as generation) and the access token.
 */
public class ObjectDeleteParams
{
	public String bucketName;
	public String objectName;
	public String objectPrefix;
	public String accessToken;
	public Map<String, String> requestOptions = new LinkedHashMap<String, String>();
}
