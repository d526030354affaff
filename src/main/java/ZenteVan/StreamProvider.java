package ZenteVan;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * A stream the application gave the connection (Providers.stream): the session opens it as its
 * row stream (ConnectionSession.getRowStream), and the connection reads it to the transfer
 * listener from its start, or writes content to it. stream://name names the location; an empty
 * location with a stream source chooses it too.
 */
class StreamProvider extends ConnectionBase
{
	public static final StreamProvider INSTANCE = new StreamProvider();

	private StreamProvider()
	{
		super("stream", "stream://", false, false, false, false);
	}

	@Override
	public HashMap<String, String> parseUrl(String url) throws SqlException
	{
		HashMap<String, String> params = new HashMap<String, String>();
		String path = ConnectionStrings.normalize(url);
		params.put("cdata_internal_absolute_path", accepts(path) ? path.substring(getPrefix().length()) : path);
		return params;
	}

	@Override
	protected FileSystemConnection createConnection(ConnectionSession session, TransferListener options) throws SqlException
	{
		return new Connection(session, options);
	}

	private static final class Connection implements FileSystemConnection
	{
		private final ConnectionSession session;
		private final TransferListener listener;

		Connection(ConnectionSession session, TransferListener listener)
		{
			this.session = session;
			this.listener = listener;
		}

		private BlockStream stream() throws SqlException
		{
			BlockStream stream = session.getRowStream();
			if (stream == null || !stream.isOpen())
				throw ExceptionBuilder.error("The connection has no open stream to read from or write to.");
			return stream;
		}

		@Override
		public void download(RemoteFileTask task) throws SqlException
		{
			BlockStream stream = stream();
			try
			{
				stream.seek(0L, null);
				byte[] buffer = new byte[65536];
				int n;
				while ((n = stream.read(buffer, 0, buffer.length)) > 0)
				{
					if (listener != null)
						listener.write(buffer, 0, n);
				}
			}
			catch (IOException e)
			{
				throw ExceptionFactory.wrap(e);
			}
			if (listener != null)
				listener.flush();
		}

		/** The stream as the one entry. */
		@Override
		public FileList list(RemoteFileTask task) throws SqlException
		{
			stream();
			FileList entries = new FileList();
			entries.add(new RemoteFileTask(task.getFileSystem(), task.getPath(), true));
			return entries;
		}

		/** Whether the stream is there and open. */
		@Override
		public boolean exists(RemoteFileTask task)
		{
			BlockStream stream = session.getRowStream();
			return stream != null && stream.isOpen();
		}

		@Override
		public void upload(RemoteFileTask task, InputStream content) throws SqlException
		{
			BlockStream stream = stream();
			try
			{
				byte[] buffer = new byte[65536];
				int n;
				while ((n = content.read(buffer)) > 0)
					stream.write(buffer, 0, n);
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
		}

		@Override
		public void flush()
		{
			if (listener != null)
				listener.flush();
		}
	}
}
