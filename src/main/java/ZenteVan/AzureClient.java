package ZenteVan;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A client of the Azure Files REST API (AzureFileSystem) for one storage account, authorized with
 * the account key (SharedKey) or a shared access signature (option SharedAccessSignature): it
 * downloads a file of a share to the callback and lists a directory page by page.
 */
class AzureClient implements ConnectionInitializer.ProxyOptions, ConnectionInitializer.RetryOptions,
		ConnectionInitializer.TimeoutOptions, ConnectionInitializer.SslOptions
{
	private final AzureRequestSigner sender;
	private String endpoint = ".core.windows.net";
	private String share;
	private TransferListener callback;
	private String marker = "";
	private String nextMarker = "";
	private final List<String[]> entries = new ArrayList<String[]>(); // name, type (0 directory, 1 file), last modified

	public AzureClient(ConnectionSession config)
	{
		sender = new AzureRequestSigner(config.getConnection());
	}

	/**
	 * Sets an option given as "Name=Value": SharedAccessSignature, Endpoint (the storage domain
	 * suffix, such as ".core.windows.net"), or a transport option of the requests.
	 */
	@Override
	public String config(String setting)
	{
		int eq = setting.indexOf('=');
		if (eq <= 0)
			return sender.getOption(setting.trim());
		String name = setting.substring(0, eq).trim();
		String value = setting.substring(eq + 1).trim();
		if (name.equalsIgnoreCase("SharedAccessSignature"))
			sender.setSas(value);
		else if (name.equalsIgnoreCase("Endpoint"))
			endpoint = value;
		else
			sender.setOption(name, value);
		return "";
	}

	public void setTimeout(int seconds)
	{
		sender.setTimeout(seconds);
	}

	public void setAccount(String account)
	{
		sender.setAccount(account);
	}

	/** The account key (Base64): requests are signed with SharedKey. */
	public void setAccessKey(String key)
	{
		sender.setKey(key);
	}

	public void setShare(String share)
	{
		this.share = share;
		marker = "";
		nextMarker = "";
	}

	public String getShare()
	{
		return share;
	}

	/** Takes the content of a downloaded file. */
	public void setCallback(TransferListener callback)
	{
		this.callback = callback;
	}

	private String url(String path)
	{
		String url = "https://" + sender.getAccount() + ".file" + endpoint + "/" + StringUtil.urlEncode(share, true);
		return StringUtil.isEmpty(path) ? url : url + "/" + StringUtil.urlEncode(path, false);
	}

	/** Downloads the file of the share (Get File) to the callback. */
	public void downloadFile(String path) throws SqlException
	{
		sender.send("GET", url(path), null, null, callback);
	}

	/** Lists the next page of the files and directories of the directory (empty: the share's root). */
	public void listDirectory(String dir) throws SqlException
	{
		StringBuilder url = new StringBuilder(url(dir)).append("?restype=directory&comp=list&include=Timestamps");
		if (!StringUtil.isEmpty(marker))
			url.append("&marker=").append(StringUtil.urlEncode(marker, true));
		RequestExecution e = sender.send("GET", url.toString(), null, null, null);
		entries.clear();
		Element root = LoadJobClient.parseXml(e.getResponseText());
		NodeList found = root.getElementsByTagName("Entries");
		if (found.getLength() > 0)
		{
			for (Node n = found.item(0).getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (!(n instanceof Element))
					continue;
				Element entry = (Element) n;
				boolean isDir = "Directory".equals(entry.getTagName());
				entries.add(new String[] { LoadJobClient.childText(entry, "Name"), isDir ? "0" : "1",
						LoadJobClient.childText(entry, "Last-Modified") });
			}
		}
		nextMarker = StringUtil.defaultIfEmpty(LoadJobClient.childText(root, "NextMarker"), "");
		marker = nextMarker;
	}

	public int getFileCount()
	{
		return entries.size();
	}

	public String getFileName(int index)
	{
		return entries.get(index)[0];
	}

	public String getFileLastModified(int index)
	{
		return entries.get(index)[2];
	}

	/** 0 for a directory, 1 for a file. */
	public int getFileType(int index)
	{
		return Integer.parseInt(entries.get(index)[1]);
	}

	/** The marker of the next page of the listing; empty after the last page. */
	public String getNextMarker()
	{
		return nextMarker;
	}

	/** Forgets the last listing. */
	public void flush()
	{
		entries.clear();
		marker = "";
		nextMarker = "";
	}

	/** Stops a running request and forgets the last listing. */
	public void dispose()
	{
		sender.cancel();
		flush();
	}
}
