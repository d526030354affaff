package ZenteVan;

import java.util.List;
import java.util.Map;

/**
 * Lists a directory of an ADLS Gen2 file system (AdlGen2FileSystem): the paths directly under it
 * (List Paths, page by page with x-ms-continuation), as entries whose paths start with '/' from
 * the file system's root.
 */
class PathLister
{
	private final AdlsClient client;
	private final ConnectionSession config;
	private final String rootPath;

	public PathLister(AdlsClient client, ConnectionSession config, String rootPath)
	{
		this.client = client;
		this.config = config;
		this.rootPath = rootPath;
	}

	public FileList list(String path) throws ErrorChainException
	{
		FileList files = new FileList();
		try
		{
			String fileSystem = config.getProperty("ADLGen2FileSystem");
			String directory = StringUtil.trimChar(PathUtils.resolvePath(rootPath, path), '/');
			String continuation = null;
			do
			{
				String url = config.getProperty("ADLGen2Domain") + UrlUtils.joinPath(fileSystem, "", false)
						+ "?resource=filesystem&recursive=false";
				if (!StringUtil.isEmpty(directory))
					url = url + "&directory=" + StringUtil.urlEncode(directory, true);
				if (continuation != null)
					url = url + "&continuation=" + StringUtil.urlEncode(continuation, true);
				Object json = JsonValueReader.parse(client.execute(config, url, "GET", null));
				Object paths = JsonValueReader.select(json, "paths");
				if (paths instanceof List)
				{
					for (Object p : (List<?>) paths)
					{
						Map<?, ?> entry = (Map<?, ?>) p;
						String name = (String) entry.get("name");
						if (StringUtil.isEmpty(name))
							continue;
						boolean isDir = StringUtil.toBoolean((String) entry.get("isDirectory"), false);
						String modified = (String) entry.get("lastModified");
						long lastModified = StringUtil.isEmpty(modified) ? -1L : DateTimeValue.parse(modified).getMillis();
						files.add(new RemoteFileTask(config.getDriver(), "/" + name, RemoteFileTask.nameOf(name), !isDir, lastModified));
					}
				}
				continuation = client.getResponseHeaders() == null ? null : (String) client.getResponseHeaders().get("x-ms-continuation");
			}
			while (!StringUtil.isEmpty(continuation));
			return files;
		}
		catch (SqlException e)
		{
			throw ExceptionFactory.wrap(e);
		}
	}
}
