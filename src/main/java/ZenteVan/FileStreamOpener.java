package ZenteVan;

/**
 * Lists a directory of a WebHDFS-style file system over HTTP (HttpFileAdapter): a LISTSTATUS
 * request on the path, whose FileStatuses become the entries (directories with a trailing '/').
 */
class FileStreamOpener
{
	FileList open(ConnectionSession connection, String path, String baseUrl) throws SqlException
	{
		FileOperationRequest fileRequest = new FileOperationRequest();
		fileRequest.configure(connection.getSettings(), FileSystemApi.Operation.LISTSTATUS);
		fileRequest.setBaseUrl(baseUrl);
		fileRequest.setPath(path);
		fileRequest.addParams(new String[0], new String[0]);
		UploadRequest request = new UploadRequest(connection.getProperties(), connection.getConnection());
		request.setUrl(fileRequest.buildUrl());
		RequestExecution execution = new RequestExecution(request);
		try
		{
			execution.execute("GET");
			JsonDocument json = new JsonDocument();
			json.setConfig("StringProcessingOptions=3");
			json.parse(execution.getResponseText());
			FileList entries = new FileList();
			String list = "/json/FileStatuses/FileStatus";
			if (!json.hasPath(list))
				return entries;
			json.select(list);
			int count = json.getCount();
			String base = path == null ? "" : path;
			if (base.length() > 0 && !base.endsWith("/"))
				base += "/";
			for (int i = 0; i < count; i++)
			{
				String item = list + "[" + i + "]/";
				String name = value(json, item + "pathSuffix");
				boolean isFile = !"DIRECTORY".equalsIgnoreCase(value(json, item + "type"));
				long modified = StringUtil.toLong(value(json, item + "modificationTime"), -1L);
				String entryPath = name.length() == 0 ? base : base + name + (isFile ? "" : "/");
				entries.add(new RemoteFileTask(connection.getDriver(), entryPath, name.length() == 0 ? null : name, isFile, modified));
			}
			return entries;
		}
		finally
		{
			execution.close();
		}
	}

	private static String value(JsonDocument json, String path) throws SqlException
	{
		if (!json.hasPath(path))
			return "";
		json.select(path);
		return json.getValue();
	}
}
