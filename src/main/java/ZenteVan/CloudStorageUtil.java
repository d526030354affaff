package ZenteVan;

import java.util.Iterator;
import java.util.Map;

/**
 * Helpers for Google Cloud Storage requests: object names in URLs and the request options.
 */
public class CloudStorageUtil
{
	/** The object's full name (prefix, then name) percent-encoded as one URL path segment ('/' too). */
	public static String encodeObjectPath(String objectName, String objectPrefix)
	{
		String name = objectName == null ? "" : objectName;
		if (!StringUtil.isNullOrEmpty(objectPrefix))
		{
			name = objectPrefix + name;
		}
		return StringUtil.urlEncode(name, true);
	}

	/** Adds the options (such as generation or userProject) to the request URL's query. */
	public static void applyOptions(UploadRequest request, Map<String, String> options)
	{
		if (options == null || options.isEmpty())
		{
			return;
		}
		StringBuilder url = new StringBuilder(request.getUrl());
		char separator = url.indexOf("?") < 0 ? '?' : '&';
		for (Iterator<Map.Entry<String, String>> it = options.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<String, String> option = it.next();
			url.append(separator).append(StringUtil.urlEncode(option.getKey()))
				.append('=').append(StringUtil.urlEncode(option.getValue()));
			separator = '&';
		}
		request.setUrl(url.toString());
	}
}
