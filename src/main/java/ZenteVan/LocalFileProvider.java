package ZenteVan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * The local file system (Providers.fileSystem): a path or a file:// URL. Its connection reads
 * files to the session's transfer listener, lists a directory's entries, deletes (the check
 * the recursive wrapper makes on each entry) and writes files.
 */
class LocalFileProvider extends ConnectionBase
{
	public static final LocalFileProvider INSTANCE = new LocalFileProvider();

	private LocalFileProvider()
	{
		super("file", "file://", File.separatorChar == '\\', false, false, true);
	}

	@Override
	public HashMap<String, String> parseUrl(String url) throws SqlException
	{
		HashMap<String, String> params = new HashMap<String, String>();
		String path = StorageUtil.resolvePath(ConnectionStrings.normalize(url));
		if (accepts(path))
			path = path.substring(getPrefix().length());
		params.put("cdata_internal_absolute_path", path.replace('\\', '/'));
		return params;
	}

	@Override
	protected FileSystemConnection createConnection(ConnectionSession session, TransferListener options) throws SqlException
	{
		return new Connection(options);
	}

	private static final class Connection implements FileSystemConnection
	{
		private final TransferListener listener;

		Connection(TransferListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void download(RemoteFileTask task) throws SqlException
		{
			File file = new File(task.getPath());
			if (file.isDirectory())
				throw ExceptionBuilder.notAFile(task.getPath(), null);
			try (InputStream in = new FileInputStream(file))
			{
				byte[] buffer = new byte[65536];
				int n;
				while ((n = in.read(buffer)) > 0)
				{
					if (listener != null)
						listener.write(buffer, 0, n);
				}
			}
			catch (FileNotFoundException e)
			{
				throw file.exists() ? ExceptionBuilder.accessDenied(task.getPath(), e) : ExceptionBuilder.notFound(task.getPath(), e);
			}
			catch (IOException e)
			{
				throw ExceptionFactory.wrap(e);
			}
			if (listener != null)
				listener.flush();
		}

		@Override
		public FileList list(RemoteFileTask task) throws SqlException
		{
			File dir = new File(task.getPath());
			if (!dir.exists())
				throw ExceptionBuilder.notFound(task.getPath(), null);
			FileList entries = new FileList();
			File[] children = dir.isDirectory() ? dir.listFiles() : new File[] { dir };
			if (children == null)
				throw ExceptionBuilder.accessDenied(task.getPath(), null);
			for (File child : children)
			{
				String path = child.getAbsolutePath().replace('\\', '/');
				entries.add(new RemoteFileTask(task.getFileSystem(), child.isFile() ? path : path + "/", child.getName(),
						child.isFile(), child.lastModified()));
			}
			return entries;
		}

		/** Deletes the file or (empty) directory; false when it cannot be deleted. */
		@Override
		public boolean exists(RemoteFileTask task)
		{
			return new File(task.getPath()).delete();
		}

		@Override
		public void upload(RemoteFileTask task, InputStream content) throws SqlException
		{
			File file = new File(task.getPath());
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.isDirectory() && !parent.mkdirs())
				throw ExceptionBuilder.accessDenied(parent.getPath(), null);
			try (OutputStream out = new FileOutputStream(file))
			{
				byte[] buffer = new byte[65536];
				int n;
				while ((n = content.read(buffer)) > 0)
					out.write(buffer, 0, n);
			}
			catch (FileNotFoundException e)
			{
				throw ExceptionBuilder.accessDenied(task.getPath(), e);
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
