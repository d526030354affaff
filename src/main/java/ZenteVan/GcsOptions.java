package ZenteVan;

/**
 * Where rows are staged in Google Cloud Storage (InsertMode=GCSStaging): the bucket, the folder in
 * it and the object's file name, and the access token the requests carry.
 */
public class GcsOptions
{
	public String accessToken;
	public String bucket;
	public String folder;
	public String fileName;

	/** The object's name in the bucket: the folder (without a leading '/') and the file name. */
	public String getObjectName()
	{
		String path = folder == null ? "" : folder;
		while (path.startsWith("/"))
		{
			path = path.substring(1);
		}
		if (path.length() > 0 && !path.endsWith("/"))
		{
			path += "/";
		}
		return path + fileName;
	}
}
