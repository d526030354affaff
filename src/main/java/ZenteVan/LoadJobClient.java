package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A client of the Azure Blob service REST API (CloudStorageConnection, ChunkedUploader,
 * ChunkUploadTask) for the account of a storage session (AzureStorageAccount), authorized with
 * the account key (AzureAccessKey, SharedKey) or a shared access signature
 * (AzureSharedAccessSignature): reads a blob's properties and content (in ranges), lists the
 * blobs and prefixes of a container page by page, puts a blob whole or block by block, deletes one.
 */
class LoadJobClient
{
	private static final int BLOCK_SIZE = 4 * 1024 * 1024;

	private final AzureRequestSigner sender;
	private final String serviceUrl;
	private String container;
	private ParserCallback listener;
	private String range;
	private String prefix;
	private String delimiter;
	private String marker = "";
	private String nextMarker = "";
	private boolean storePrefixList;
	private boolean resumable;
	private boolean overwrite = true;
	private InputStream source;
	private final List<String[]> items = new ArrayList<String[]>(); // name, size, created, modified
	private final List<String> prefixes = new ArrayList<String>();
	private final List<String[]> blocks = new ArrayList<String[]>(); // id, list type

	public LoadJobClient(ConnectionSession session) throws SqlException
	{
		String account = setting(session, "AzureStorageAccount");
		String key = setting(session, "AzureAccessKey");
		String sas = setting(session, "AzureSharedAccessSignature");
		if (StringUtil.isEmpty(account))
			throw ExceptionBuilder.configError("AzureStorageAccount is required to connect to Azure Blob Storage.");
		if (StringUtil.isEmpty(key) && StringUtil.isEmpty(sas))
			throw ExceptionBuilder.configError("One of the following properties is required to authenticate with Azure Blob Storage: \r\n"
					+ "AzureAccessKey\r\n" + "AzureSharedAccessSignature");
		sender = new AzureRequestSigner(session.getConnection());
		sender.setAccount(account);
		sender.setKey(key);
		sender.setSas(sas);
		sender.setTimeout(StringUtil.toInt(session.getConnectionSetting("Timeout"), 60));
		serviceUrl = "https://" + account + ".blob" + endpoint(setting(session, "AzureEnvironment"));
	}

	private static String setting(ConnectionSession session, String name) throws SqlException
	{
		return StringUtil.defaultIfEmpty(session.getProperty(name), session.getConnectionSetting(name));
	}

	/** The storage endpoint suffix of the Azure environment (GLOBAL, USGOVT, USGOVTDOD, GERMANY, CHINA). */
	private static String endpoint(String environment)
	{
		if (StringUtil.equalsIgnoreCase(environment, "USGOVT") || StringUtil.equalsIgnoreCase(environment, "USGOVTDOD"))
			return ".core.usgovcloudapi.net";
		if (StringUtil.equalsIgnoreCase(environment, "GERMANY"))
			return ".core.cloudapi.de";
		if (StringUtil.equalsIgnoreCase(environment, "CHINA"))
			return ".core.chinacloudapi.cn";
		return ".core.windows.net";
	}

	public void setContainer(String container)
	{
		this.container = container;
		this.marker = "";
		this.nextMarker = "";
	}

	/** The ParserCallback (a TransferListener) that takes the content of a downloaded blob. */
	public void setListener(Object listener)
	{
		this.listener = (ParserCallback) listener;
	}

	/** The byte range "first-last" (both included) of the next download; empty for the whole blob. */
	public void setRange(String range)
	{
		this.range = range;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
		this.marker = "";
		this.nextMarker = "";
	}

	public void setDelimiter(String delimiter)
	{
		this.delimiter = delimiter;
	}

	/** With resumable set, addEntry puts the source block by block (Put Block, Put Block List). */
	public void setResumable(boolean resumable)
	{
		this.resumable = resumable;
	}

	/** Whether a put replaces a blob of the same name (else it fails when the blob exists). */
	public void setEnabled(boolean overwrite)
	{
		this.overwrite = overwrite;
	}

	/** The content addEntry puts. */
	public void setSource(InputStream source)
	{
		this.source = source;
	}

	/**
	 * Sets an option given as "Name=Value" (StorePrefixList: keep the prefixes of a listing; any
	 * other name is a transport option) or, given a name alone, returns its value; "Prefix[i]" is
	 * the i-th prefix of the last listing.
	 */
	public String config(String setting)
	{
		int eq = setting.indexOf('=');
		if (eq > 0)
		{
			String name = setting.substring(0, eq).trim();
			String value = setting.substring(eq + 1).trim();
			if (name.equalsIgnoreCase("StorePrefixList"))
				storePrefixList = StringUtil.toBoolean(value, false);
			else
				sender.setOption(name, value);
			return "";
		}
		String name = setting.trim();
		if (name.regionMatches(true, 0, "Prefix[", 0, 7) && name.endsWith("]"))
			return prefixes.get(Integer.parseInt(name.substring(7, name.length() - 1)));
		if (name.equalsIgnoreCase("StorePrefixList"))
			return String.valueOf(storePrefixList);
		return sender.getOption(name);
	}

	private String blobUrl(String blob)
	{
		return serviceUrl + "/" + StringUtil.urlEncode(container, true) + "/" + StringUtil.urlEncode(blob, false);
	}

	/** Reads the blob's properties (HEAD): item 0 becomes the blob, with its size and times. */
	public void readProperties(String blob) throws SqlException
	{
		RequestExecution e = sender.send("HEAD", blobUrl(blob), null, null, null);
		items.clear();
		items.add(new String[] { blob, e.getResponseHeaders().get("content-length"),
				e.getResponseHeaders().get("x-ms-creation-time"), e.getResponseHeaders().get("last-modified") });
	}

	/** The size in bytes of the item at the index (of the last listing or properties read). */
	public long getTotalSize(int index)
	{
		String size = items.get(index)[1];
		return StringUtil.isEmpty(size) ? 0L : Long.parseLong(size.trim());
	}

	/** Downloads the blob (the range set, if any) to the listener. */
	public void download(String blob) throws SqlException
	{
		List<String[]> headers = new ArrayList<String[]>();
		if (!StringUtil.isEmpty(range))
			headers.add(new String[] { "x-ms-range", "bytes=" + range });
		sender.send("GET", blobUrl(blob), headers, null, listener);
	}

	/** Lists the next page of blobs and prefixes of the container under the prefix set. */
	public void listPage() throws SqlException
	{
		StringBuilder url = new StringBuilder(serviceUrl).append('/').append(StringUtil.urlEncode(container, true))
				.append("?restype=container&comp=list");
		if (!StringUtil.isEmpty(prefix))
			url.append("&prefix=").append(StringUtil.urlEncode(prefix, true));
		if (!StringUtil.isEmpty(delimiter))
			url.append("&delimiter=").append(StringUtil.urlEncode(delimiter, true));
		if (!StringUtil.isEmpty(marker))
			url.append("&marker=").append(StringUtil.urlEncode(marker, true));
		RequestExecution e = sender.send("GET", url.toString(), null, null, null);
		items.clear();
		prefixes.clear();
		Element root = parseXml(e.getResponseText());
		NodeList blobs = root.getElementsByTagName("Blob");
		for (int i = 0; i < blobs.getLength(); i++)
		{
			Element blob = (Element) blobs.item(i);
			items.add(new String[] { childText(blob, "Name"), childText(blob, "Content-Length"),
					childText(blob, "Creation-Time"), childText(blob, "Last-Modified") });
		}
		if (storePrefixList)
		{
			NodeList found = root.getElementsByTagName("BlobPrefix");
			for (int i = 0; i < found.getLength(); i++)
				prefixes.add(childText((Element) found.item(i), "Name"));
		}
		nextMarker = StringUtil.defaultIfEmpty(childText(root, "NextMarker"), "");
		marker = nextMarker;
	}

	static Element parseXml(String xml) throws SqlException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			String text = xml.startsWith("\uFEFF") ? xml.substring(1) : xml;
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
			return doc.getDocumentElement();
		}
		catch (Exception ex)
		{
			throw ExceptionFactory.wrap(ex);
		}
	}

	/** The text of the first element of the name below the element, or null. */
	static String childText(Element parent, String name)
	{
		NodeList nodes = parent.getElementsByTagName(name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	public int getItemCount()
	{
		return items.size();
	}

	public int getPrefixCount()
	{
		return prefixes.size();
	}

	public String getObjectName(int index)
	{
		return items.get(index)[0];
	}

	public String getCreatedTime(int index)
	{
		return items.get(index)[2];
	}

	public String getUpdatedTime(int index)
	{
		return items.get(index)[3];
	}

	/** The marker of the next page of the listing; empty after the last page. */
	public String getNextMarker()
	{
		return nextMarker;
	}

	/** Puts a blob of the type (0 block blob) with the text as its content, within the timeout (seconds). */
	public void createEntry(String blob, int blobType, String content, int timeout) throws SqlException
	{
		String url = blobUrl(blob) + "?timeout=" + timeout;
		sender.send("PUT", url, putHeaders(blobType, 0L), StringUtil.toBytes(content), null);
	}

	private List<String[]> putHeaders(int blobType, long size)
	{
		List<String[]> headers = new ArrayList<String[]>();
		headers.add(new String[] { "x-ms-blob-type", blobType == 1 ? "PageBlob" : blobType == 2 ? "AppendBlob" : "BlockBlob" });
		if (blobType == 1)
			headers.add(new String[] { "x-ms-blob-content-length", String.valueOf(size) });
		if (!overwrite)
			headers.add(new String[] { "If-None-Match", "*" });
		return headers;
	}

	/** Deletes the blob; snapshots 0 the blob alone, 1 with its snapshots, 2 its snapshots only. */
	public void deleteEntry(String blob, int snapshots) throws SqlException
	{
		List<String[]> headers = new ArrayList<String[]>();
		if (snapshots == 1 || snapshots == 2)
			headers.add(new String[] { "x-ms-delete-snapshots", snapshots == 1 ? "include" : "only" });
		sender.send("DELETE", blobUrl(blob), headers, null, null);
	}

	/**
	 * Puts the blob of the type (0 block blob) with the content of the source (none: an empty
	 * blob; size, when not 0, the bytes of it to put): whole, or with resumable set block by block.
	 */
	public void addEntry(String blob, int blobType, long size) throws SqlException
	{
		InputStream in = source;
		if (in == null || blobType != 0 || !resumable)
		{
			byte[] content = in == null ? new byte[0] : read(in, size);
			sender.send("PUT", blobUrl(blob), putHeaders(blobType, content.length), content, null);
			return;
		}
		blocks.clear();
		long left = size > 0 ? size : Long.MAX_VALUE;
		int count = 0;
		while (left > 0)
		{
			byte[] buffer = new byte[(int) Math.min(BLOCK_SIZE, left)];
			int n = StringUtil.readFully(in, buffer);
			if (n <= 0)
				break;
			if (n < buffer.length)
			{
				byte[] part = new byte[n];
				System.arraycopy(buffer, 0, part, 0, n);
				buffer = part;
			}
			String id = StringUtil.encodeId(String.format("%08d", count++));
			putBlock(blob, id, buffer);
			addBlock(id, 1);
			left -= n;
		}
		commitBlocks(blob, "", null);
	}

	private static byte[] read(InputStream in, long size) throws SqlException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			long left = size > 0 ? size : Long.MAX_VALUE;
			int n;
			while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0)
			{
				out.write(buffer, 0, n);
				left -= n;
			}
			return out.toByteArray();
		}
		catch (Exception e)
		{
			throw ExceptionFactory.wrap(e);
		}
	}

	/** Uploads one block of a block blob (Put Block); the block id is Base64. */
	public void putBlock(String blob, String blockId, byte[] data) throws SqlException
	{
		String url = blobUrl(blob) + "?comp=block&blockid=" + StringUtil.urlEncode(blockId, true);
		sender.send("PUT", url, null, data, null);
	}

	/** Adds a block to the list the next commit writes; listType 0 committed, 1 uncommitted, 2 latest. */
	public void addBlock(String blockId, int listType)
	{
		blocks.add(new String[] { blockId, listType == 0 ? "Committed" : listType == 1 ? "Uncommitted" : "Latest" });
	}

	/** Commits the blocks added as the content of the blob (Put Block List), with its content type and MD5 (Base64) when given. */
	public void commitBlocks(String blob, String contentType, String md5) throws SqlException
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><BlockList>");
		for (String[] block : blocks)
			xml.append('<').append(block[1]).append('>').append(block[0]).append("</").append(block[1]).append('>');
		xml.append("</BlockList>");
		List<String[]> headers = new ArrayList<String[]>();
		headers.add(new String[] { "Content-Type", "application/xml" });
		if (!StringUtil.isEmpty(contentType))
			headers.add(new String[] { "x-ms-blob-content-type", contentType });
		if (!StringUtil.isEmpty(md5))
			headers.add(new String[] { "x-ms-blob-content-md5", md5 });
		if (!overwrite)
			headers.add(new String[] { "If-None-Match", "*" });
		sender.send("PUT", blobUrl(blob) + "?comp=blocklist", headers, StringUtil.toBytes(xml.toString()), null);
		blocks.clear();
	}

	/**
	 * Throws the error of a failed request on the path: not found for a missing blob or
	 * container, else the error itself.
	 */
	public void handleError(String path, Exception ex) throws SqlException
	{
		String message = StringUtil.messageOf(ex);
		if (StringUtil.containsWord(message, "ContainerNotFound", false))
			throw ExceptionBuilder.notFound("container", container, ex);
		if (StringUtil.containsWord(message, "BlobNotFound", false) || "404".equals(statusOf(ex)))
			throw ExceptionBuilder.notFound(path, ex);
		throw ExceptionFactory.wrap(ex);
	}

	private static String statusOf(Exception ex)
	{
		return ex instanceof SqlException ? ExceptionFactory.statusCodeOf((SqlException) ex) : null;
	}

	/** Forgets the state of the last operations (range, listing, blocks, source). */
	public void reset()
	{
		sender.cancel();
		range = null;
		prefix = null;
		delimiter = null;
		marker = "";
		nextMarker = "";
		source = null;
		items.clear();
		prefixes.clear();
		blocks.clear();
	}

	/** Stops a running request and forgets the state. */
	public void close()
	{
		reset();
	}
}
