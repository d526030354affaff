/*
 * Reads files and folder listings from a SharePoint drive through REST calls authorised with a
 * bearer token from the token property. Download, listing and exists first resolve a base drive
 * URL, which is built once and cached in the connection's named values. They then append an item
 * path of the form root:/a/b, built from the drive part of the task path. Listing follows
 * next-page links until none is returned and collects the children into one file list. Download
 * runs a content request with the transfer listener as its handler, and upload is not supported.
 */
package ZenteVan;

import java.io.InputStream;
import java.net.URISyntaxException;

public class SharepointConnector implements FileSystemConnection
{

	private final ConnectionSession context;
	/**
	 * Holds the latest request execution. Each download or exists call replaces it, and flush or
	 * close ends it.
	 */
	private RequestExecution session;
	private final TransferListener listener;
	private final String environmentUrl;
	/**
	 * When true, the first path segment names a document library. It starts from the connection
	 * setting and is switched on when resolveBaseResourceUrl finds a drive matching that segment.
	 */
	private boolean customDrive;

	/**
	 * With a null context, customDrive stays false and the environment falls back to GLOBAL.
	 */
	public SharepointConnector(ConnectionSession context, TransferListener listener)
			throws SqlException
	{

		this.context = context;
		this.listener = listener;

		String azEnv = null;
		if (context != null)
		{
			azEnv = context.getConnectionSetting("AzureEnvironment");
			// Tells error handling where the message and the code sit in JSON error bodies.
			StringUtil.configureErrorPaths(context.getProperties(),
				new String[] { "/json/error/message" },
				new String[] { "/json/error/code" });

			String bp = (String)DriverInfo.getValue(context.getConnection().getNamedValues(),
				"SharepointBaseUrlPointsToCustomDrive");

			this.customDrive = StringUtil.parseBoolean(bp, false);
		}

		// Default to the global environment
		if (StringUtil.isEmpty(azEnv))
			azEnv = "GLOBAL";

		this.environmentUrl = AuthValidator.resolveEnvironmentUrl(azEnv);

	} // constructor


	@Override
	public void download(RemoteFileTask task) throws SqlException
	{

		UploadRequest request = new UploadRequest(context.getProperties(),
				context.getConnection());
		// Stored before the call so that flush or close can end a download that is still running.
		this.session = new RequestExecution(request);

		String token = getAccessToken();
		request.setAuthorization("Bearer " + token);
		request.setTimeout(10000000);
		request.setContentType("application/");

		// Example with customDrive false: the task path Documents/Reports/q1.csv becomes
		// root:/reports/q1.csv, so the request goes to the base URL plus
		// root:/reports/q1.csv:/content.
		String url = resolveBaseResourceUrl(task.getPath());

		String p = (new PathParser(task.getPath(), this.customDrive)).parsePath().getDrivePath();
		String path = buildPathSegment(p);

		request.setUrl(url + path + ":/content");

		final RequestExecution dr = this.session;

		// The listener receives the request description before the request runs.
		if (this.listener != null)
			this.listener.onRequest(request.describe("GET"));

		dr.setHandler(this.listener);

		try
		{
			dr.execute();
		}
		catch (ErrorChainException ex)
		{
			// A 404 becomes a not-found error naming the task path, and other errors pass through
			// unchanged.
			throw translateNotFound(task.getPath(), ex);
		}

	} // download


	@Override
	public FileList list(RemoteFileTask parent) throws SqlException
	{
		return listFolder(parent.getPath());
	}

	public FileList listFolder(String path) throws SqlException
	{

		StringBuilder sb = new StringBuilder();
		String url = resolveBaseResourceUrl(path);
		sb.append(url);

		String p = (new PathParser(path, this.customDrive)).parsePath().getDrivePath();
		// An empty drive path, or the single segment Documents, lists the drive root. Any other
		// path uses its item path plus :/children.
		if (StringUtil.isEmpty(p) || isDocumentsRoot(p))
			sb.append("root/children");
		else
			sb.append(buildPathSegment(p)).append(":/children");

		final ChildItemCollector content = new ChildItemCollector(path, this.context);
		url = sb.toString();
		// Each fetch visits one page into the collector and returns the next-page link. An empty
		// link ends the loop, so all pages land in one list.
		while ( !StringUtil.isEmpty(url))
		{
			try
			{
				url = fetchNextPage(url, "/json/value", content);
			}
			catch (ErrorChainException ex)
			{
				throw translateNotFound(path, ex);
			}
		}

		return content.getResult();

	} // listFolder


	private boolean isDocumentsRoot(String p)
	{
		String[] parts = StringUtil.split(p, true, "/", true);

		// Only treat exactly single path segment 'Documents' as root
		if (parts.length != 1)
			return false;

		// Case is ignored, so both documents and DOCUMENTS count as the root.
		return StringUtil.equalsIgnoreCase(parts[0], "Documents");

	}


	@Override
	public boolean exists(RemoteFileTask task)
	{
		try
		{
			UploadRequest request = new UploadRequest(context.getProperties(),
					context.getConnection());
			String token = getAccessToken();
			request.setAuthorization("Bearer " + token);

			String url = resolveBaseResourceUrl(task.getPath());

			String p = (new PathParser(task.getPath(), this.customDrive)).parsePath().getDrivePath();
			String path = buildPathSegment(p);

			request.setUrl(url + path);
			this.session = new RequestExecution(request);
			this.session.execute("GET");
			// Only a 2xx status counts as present. Any exception is logged and reported as absent
			// instead of being thrown.
			return this.session.getStatusCode() >= 200 && this.session.getStatusCode() < 300;
		}
		catch (Exception e)
		{
			ConnectionStrings.logError(this.context.getLogger(), e);
			return false;
		}

	} // exists


	@Override
	public void upload(RemoteFileTask task, InputStream file) throws SqlException
	{
		throw ExceptionBuilder.notSupported();
	}

	private String buildPathSegment(String p)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("root:");

		// The path is lowercased before it is split and encoded, so item names are sent in lower
		// case.
		p = p.toLowerCase();

		String[] parts = StringUtil.split(p, "/");
		for (int i = 0; i < parts.length; ++i)
		{
			if (StringUtil.isEmpty(parts[i]))
				continue;

			// Only a leading documents segment is dropped, which matches how isDocumentsRoot
			// treats Documents as the root. Later segments with that name are kept.
			if (i == 0 && parts[0].equals("documents"))
				continue;

			sb.append("/").append(StringUtil.urlEncode(parts[i]));
		}

		return sb.toString();
	} // buildPathSegment


	/**
	 * Returns the cached base URL when one is set. Otherwise it locks the named-value store and
	 * checks again, so concurrent callers compute and store the URL only once.
	 */
	private String resolveBaseResourceUrl(String path) throws SqlException
	{

		final NamedValueStore store = this.context.getConnection().getNamedValues();
		String url = (String)DriverInfo.getValue(store, "base_sp_resource_url");
		if (false == StringUtil.isEmpty(url))
			return url;

		synchronized (store)
		{

			final NamedValueStore settings = this.context.getConnection().getNamedValues();
			url = (String)DriverInfo.getValue(settings, "base_sp_resource_url");
			if (false == StringUtil.isEmpty(url))
				return url;

			String baseUrl = this.context.getProperty("StorageBaseURL");
			if (false == StringUtil.isEmpty(baseUrl))
			{
				// Build something like '<environment>v1.0/sites/<host>:/<site path>'

				String endpoint = this.environmentUrl + "v1.0/sites/{0}:/{1}";
				String host = StringUtil.getHost(baseUrl, false);
				// The site path is whatever follows the host, minus a leading slash. For host H
				// and a base URL path of /sites/team, the lookup URL is the environment URL plus
				// v1.0/sites/H:/sites/team.
				String name = baseUrl.substring(baseUrl.indexOf(host) + host.length());
				if (name.startsWith("/"))
					name = name.substring(1);

				String s = StringUtil.format(endpoint, new String[] { host, name });
				SiteIdFinder siteId = new SiteIdFinder();
				fetchNextPage(s, "/json/", siteId);
				// The site lookup must yield an id, because no drive URL can be formed without it.
				if (StringUtil.isEmpty(siteId.getId()))
					throw ExceptionBuilder.error("Internal error. Unable to find Site Id",
						new Object[0]);

				String siteUrl = this.environmentUrl + "v1.0/sites/" + siteId.getId() + "/drives/";
				// Parsing with hasDrive true matches the first segment of the requested path
				// against the names of the site's drives.
				SiteDriveFinder driveId = new SiteDriveFinder((new PathParser(path,
						true)).parsePath().getSitePath());
				fetchNextPage(siteUrl, "/json/value", driveId);
				String sid = driveId.getId();
				if (StringUtil.isEmpty(sid) == false)
				{
					// Persisted so that connectors created later also split the library segment
					// off their paths.
					this.customDrive = true;
					DriverInfo.setValue(this.context.getConnection().getNamedValues(),
						"SharepointBaseUrlPointsToCustomDrive", "true");
					url = siteUrl + sid + "/";
				}
				else
					url = this.environmentUrl + "v1.0/sites/" + siteId.getId() + "/drive/";

			}
			else
			{
				// Without a StorageBaseURL, the base is the environment's v1.0/drive/ endpoint and
				// no site lookup takes place.
				url = this.environmentUrl + "v1.0/drive/";
			}

			// Cached for the connection, so later calls return at the first check.
			DriverInfo.setValue(this.context.getConnection().getNamedValues(), "base_sp_resource_url", url);

			return url;
		}

	} // resolveBaseResourceUrl


	private String getAccessToken() throws SqlException
	{
		String token = this.context.getProperty("token");
		if (StringUtil.isEmpty(token))
			throw ExceptionBuilder.configError("No OAuth access token is set: the token property is empty.");

		return token;
	}


	/**
	 * Sends one authorised GET, then has the reader visit each entry under the items path with the
	 * visitor and return the page's next link.
	 */
	private String fetchNextPage(String url, String items, EntryVisitor visitor)
			throws SqlException
	{
		UploadRequest r = new UploadRequest(context.getProperties(), context.getConnection());
		r.setUrl(url);

		String token = getAccessToken();
		r.setAuthorization("Bearer " + token);
		r.setAccept("application/json");
		r.setContentType("application/json");

		String command = (new HttpTransport()).send(new RequestExecution(r), "GET");
		NextLinkReader filereader = new NextLinkReader(context.getSettings());
		filereader.setNextLinkPath("/json/[@odata.nextLink]");
		filereader.setPaginated(false);
		filereader.setItemsPath(items);
		filereader.setVisitor(visitor);
		filereader.setBody(command);

		return filereader.read();
	} // fetchNextPage


	/**
	 * Only status 404 is mapped to a not-found error. Otherwise the original exception is returned
	 * for the caller to throw.
	 */
	private static ErrorChainException translateNotFound(String path,
			ErrorChainException ex)
	{
		String c = ExceptionFactory.statusCodeOf(ex);
		if ("404".equals(c))
			return ExceptionBuilder.notFound(path, ex);
		else
			return ex;
	}


	/**
	 * Splits a raw path into site and drive parts. With hasDrive, site/a/b gives site and a/b, and
	 * a path without a slash is all site with an empty drive part. Without hasDrive, the whole
	 * path is the drive part.
	 */
	class PathParser
	{

		private final String path;
		private final boolean hasDrive;
		private String sitePath = "";
		private String drivePath = "";
		private char separator = '/';

		public PathParser(String rawPath, boolean isdocLib)
		{
			this.path = rawPath;
			this.hasDrive = isdocLib;
		}

		public String getSitePath()
		{
			return sitePath;
		}

		public String getDrivePath()
		{
			return drivePath;
		}

		public PathParser parsePath()
		{

			// [sitename]/doc lib path
			if (this.hasDrive)
			{
				if (this.path.indexOf(separator) != -1)
				{
					this.sitePath = this.path.substring(0, this.path.indexOf(separator));
					this.drivePath = this.path.substring(this.path.indexOf(separator) + 1);
				}
				else
					this.sitePath = path;
			}
			else
				this.drivePath = path;

			// Returns itself so that construction, parsing and a getter can be chained in one
			// expression.
			return this;
		} // parsePath

	} // PathParser


	/**
	 * Turns each listed child into a RemoteFileTask whose path is the parent path plus the child's
	 * name.
	 */
	class ChildItemCollector implements EntryVisitor
	{

		private final FileList result;
		private String basePath = "";
		private final ConnectionBase connection;

		public FileList getResult()
		{
			return result;
		}

		public ChildItemCollector(String path, ConnectionSession context) throws SqlException
		{
			this.connection = context.getDriver();
			this.result = new FileList();
			if (false == StringUtil.isEmpty(path))
			{
				this.basePath = path;
				// A trailing slash is added so that joining folder a with child b gives a/b.
				if (false == this.basePath.endsWith("/"))
					this.basePath += "/";
			}
		}

		@Override
		public void visit(ExecutionContext4 entry) throws SqlException
		{

			InsertedRow child = entry.getStoredValue();
			String name = child.getField("name");
			String path = this.basePath + name;
			child.getField("size");
			String childcount = child.getField("folder.childCount");
			boolean isFolder = StringUtil.isEmpty(childcount);
			// A timestamp stays -1 when its field is empty.
			long dt = -1;
			if (StringUtil.isEmpty(child.getField("lastmodifieddatetime")) == false)
				dt = DateTimeValue.parse(child.getField("lastmodifieddatetime")).getMillis();

			long created = -1;
			if (StringUtil.isEmpty(child.getField("createdDateTime")) == false)
				created = DateTimeValue.parse(child.getField("createdDateTime")).getMillis();

			RemoteFileTask info = new RemoteFileTask(this.connection, path, name, isFolder,
					created, dt);
			this.result.add(info);
		}

	} // ChildItemCollector


	/**
	 * Keeps the id of the last entry visited.
	 */
	class SiteIdFinder implements EntryVisitor
	{

		private String id;

		private SiteIdFinder()
		{
		}

		public String getId()
		{
			return id;
		}

		@Override
		public void visit(ExecutionContext4 entry) throws SqlException
		{
			this.id = entry.getStoredValue().getField("id");
		}

	} // SiteIdFinder


	class SiteDriveFinder implements EntryVisitor
	{
		private String id;
		private final String name;

		public SiteDriveFinder(String name)
		{
			this.name = name;
		}

		public String getId()
		{
			return this.id;
		}

		@Override
		public void visit(ExecutionContext4 entry) throws SqlException
		{

			// The first match wins, and later entries are ignored.
			if (this.id != null)
				return;

			if (StringUtil.equalsIgnoreCase(entry.getStoredValue().getField("name"), this.name))
			{
				this.id = entry.getStoredValue().getField("id");
			}
			else
			{
				// Otherwise the drive matches when the last segment of its web URL path equals the
				// name, ignoring case. An unparsable URL or an empty last segment leaves the entry
				// unmatched.
				String webUrl = entry.getStoredValue().getField("webUrl");
				String path = "";
				try
				{
					path = new UriParts(webUrl).getPath();
				}
				catch (URISyntaxException e)
				{
					return;
				}

				String[] parts = StringUtil.split(path, "/");
				if (parts != null)
				{
					if (parts.length == 0)
						return;

					String last = parts[parts.length - 1];
					if (StringUtil.isEmpty(last))
						return;

					if (StringUtil.equalsIgnoreCase(last, this.name))
					{
						this.id = entry.getStoredValue().getField("id");
					}
				}
			}
		} // visit

	} // SiteDriveFinder


	@Override
	public void flush()
	{
		// Flush ends the current request with close, while close cancels it. Both handle the
		// listener first.
		if (this.listener != null)
			this.listener.flush();
		if (this.session != null)
			this.session.close();

	}

	@Override
	public void close()
	{
		if (this.listener != null)
			this.listener.close();
		if (this.session != null)
			this.session.cancel();
	}

} // SharepointConnector
