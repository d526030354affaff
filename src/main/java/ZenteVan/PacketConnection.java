package ZenteVan;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;

/**
 * The file-system connection of an ftp:// or ftps:// location (ConnectionProtocol), over
 * commons-net's FTPClient (FTPSClient, implicit TLS, for ftps://): the location parameters give
 * the host, port, user and password; paths are relative to the login directory unless they
 * start with '/'; files go in binary mode over passive data connections.
 * A download's content goes to the TransferListener.
 */
class PacketConnection implements FileSystemConnection
{
	private final ConnectionSession info;
	private final TransferListener listener;
	private FTPClient client;

	public PacketConnection(ConnectionSession info, TransferListener listener)
	{
		this.info = info;
		this.listener = listener;
	}

	/** The client, connected and logged in on first use. */
	private FTPClient connect() throws SqlException
	{
		if (client != null && client.isConnected())
			return client;
		boolean secure = StringUtil.toBoolean(info.getConnectionParam("secure"), false);
		FTPClient ftp = secure ? new FTPSClient(true) : new FTPClient();
		String host = info.getConnectionParam("host");
		int port = StringUtil.toInt(info.getConnectionParam("port"), secure ? FTPSClient.DEFAULT_FTPS_PORT : FTP.DEFAULT_PORT);
		int timeout = StringUtil.toInt(info.getConnectionSetting("Timeout"), 60) * 1000;
		String user = StringUtil.defaultIfEmpty(info.getConnectionParam("user"), "anonymous");
		String password = StringUtil.defaultIfEmpty(info.getConnectionParam("password"), "");
		try
		{
			if (secure)
			{
				String serverCert = info.getConnectionSetting("SSLServerCert");
				try
				{
					((FTPSClient) ftp).setTrustManager(StringUtil.isEmpty(serverCert) ? TrustManagerUtils.getDefaultTrustManager(null)
						: new HttpConnection.ServerCertTrustManager(serverCert));
				}
				catch (GeneralSecurityException e)
				{
					throw new IOException(e);
				}
				((FTPSClient) ftp).setEndpointCheckingEnabled(StringUtil.isEmpty(serverCert));
			}
			ftp.setControlEncoding("UTF-8");
			ftp.setConnectTimeout(timeout);
			ftp.setDefaultTimeout(timeout);
			listener.onRequest("Connecting to FTP server " + host + ":" + port);
			ftp.connect(host, port);
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()))
				throw ExceptionBuilder.error("The FTP server {0} refused the connection: {1}", host, ftp.getReplyString().trim());
			if (!ftp.login(user, password))
				throw ExceptionBuilder.error("The FTP login of {0} failed: {1}", user, ftp.getReplyString().trim());
			if (secure)
			{
				((FTPSClient) ftp).execPBSZ(0);
				((FTPSClient) ftp).execPROT("P");
			}
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.enterLocalPassiveMode();
		}
		catch (IOException e)
		{
			disconnect(ftp);
			throw ExceptionFactory.wrap(e);
		}
		catch (SqlException e)
		{
			disconnect(ftp);
			throw e;
		}
		client = ftp;
		return ftp;
	}

	private static void disconnect(FTPClient ftp)
	{
		try
		{
			if (ftp.isConnected())
				ftp.disconnect();
		}
		catch (IOException e)
		{
			ResourceScope.ignore(e);
		}
	}

	/** The task's path: relative to the login directory, or absolute with a leading '/'; "." for the login directory. */
	private static String pathOf(RemoteFileTask task)
	{
		String path = task.getPath();
		return StringUtil.isEmpty(path) ? "." : path;
	}

	/** The error of the server's last reply on the path: not found for 550, else the reply. */
	private SqlException replyError(String path)
	{
		String reply = client.getReplyString() == null ? "" : client.getReplyString().trim();
		if (client.getReplyCode() == FTPReply.FILE_UNAVAILABLE)
			return ExceptionBuilder.notFound(path, new IOException(reply));
		return ExceptionBuilder.error("The FTP request on {0} failed: {1}", path, reply);
	}

	@Override
	public void download(RemoteFileTask task) throws SqlException
	{
		String path = pathOf(task);
		FTPClient ftp = connect();
		listener.onRequest("RETR " + path);
		try
		{
			InputStream in = ftp.retrieveFileStream(path);
			if (in == null)
				throw replyError(path);
			try
			{
				byte[] buffer = new byte[65536];
				int n;
				while ((n = in.read(buffer)) > 0)
					listener.write(buffer, 0, n);
			}
			finally
			{
				in.close();
			}
			if (!ftp.completePendingCommand())
				throw replyError(path);
		}
		catch (IOException e)
		{
			throw ExceptionFactory.wrap(e);
		}
	}

	@Override
	public FileList list(RemoteFileTask task) throws SqlException
	{
		String path = pathOf(task);
		FTPClient ftp = connect();
		listener.onRequest("LIST " + path);
		FileList files = new FileList();
		try
		{
			FTPFile[] entries = ftp.listFiles(path);
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()))
				throw replyError(path);
			String dir = path.equals(".") ? "" : path.endsWith("/") ? path : path + "/";
			for (FTPFile entry : entries)
			{
				if (entry == null || entry.getName() == null || entry.getName().equals(".") || entry.getName().equals(".."))
					continue;
				String name = RemoteFileTask.nameOf(entry.getName());
				long modified = entry.getTimestamp() == null ? -1L : entry.getTimestamp().getTimeInMillis();
				// a file path lists as the file itself
				String entryPath = entries.length == 1 && entry.isFile() && RemoteFileTask.nameOf(path).equals(name) ? path : dir + name;
				files.add(new RemoteFileTask(info.getDriver(), entryPath, name, !entry.isDirectory(), modified));
			}
			return files;
		}
		catch (IOException e)
		{
			throw ExceptionFactory.wrap(e);
		}
	}

	@Override
	public void close()
	{
		if (listener != null)
			listener.close();
		if (client == null)
			return;
		try
		{
			if (client.isConnected())
				client.logout();
		}
		catch (IOException e)
		{
			ResourceScope.ignore(e);
		}
		disconnect(client);
		client = null;
	}

	/** Whether the path is a directory or a file on the server. */
	@Override
	public boolean exists(RemoteFileTask task) throws SqlException
	{
		String path = pathOf(task);
		FTPClient ftp = connect();
		try
		{
			String current = ftp.printWorkingDirectory();
			if (ftp.changeWorkingDirectory(path))
			{
				if (current != null)
					ftp.changeWorkingDirectory(current);
				return true;
			}
			FTPFile[] found = ftp.listFiles(path);
			return found != null && found.length > 0;
		}
		catch (IOException e)
		{
			ConnectionStrings.logError(info.getLogger(), e);
			return false;
		}
	}

	@Override
	public void upload(RemoteFileTask task, InputStream content) throws SqlException
	{
		String path = pathOf(task);
		FTPClient ftp = connect();
		listener.onRequest("STOR " + path);
		try
		{
			if (!ftp.storeFile(path, content))
				throw replyError(path);
		}
		catch (IOException e)
		{
			throw ExceptionFactory.wrap(e);
		}
	}

	@Override
	public void flush()
	{
		if (listener != null)
			listener.flush();
	}
}
