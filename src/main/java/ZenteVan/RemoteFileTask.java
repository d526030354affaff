package ZenteVan;

import java.io.InputStream;

/**
 * One file or directory of a file-system connection: the storage provider it belongs to, its
 * path (from the root of the file system), its name, whether it is a file, its creation and
 * modification times (milliseconds, -1 when unknown) and, for an upload, its content.
 */
class RemoteFileTask
{
	/** File or directory. */
	public enum EntryType
	{
		FILE, DIRECTORY
	}

	private final ConnectionBase fileSystem;
	private final String path;
	private final String name;
	private final EntryType type;
	private final long created;
	private final long lastModified;
	private final InputStream content;

	public RemoteFileTask(ConnectionBase fileSystem, String path, String name, EntryType type,
			long created, long lastModified, InputStream content)
	{
		this.fileSystem = fileSystem;
		this.path = path == null ? "" : path;
		this.name = name != null ? name : nameOf(this.path);
		this.type = type;
		this.created = created;
		this.lastModified = lastModified;
		this.content = content;
	}

	public RemoteFileTask(ConnectionBase fileSystem, String path, String name, boolean isFile, long created, long lastModified)
	{
		this(fileSystem, path, name, isFile ? EntryType.FILE : EntryType.DIRECTORY, created, lastModified, null);
	}

	public RemoteFileTask(ConnectionBase fileSystem, String path, String name, boolean isFile, long lastModified)
	{
		this(fileSystem, path, name, isFile, -1L, lastModified);
	}

	public RemoteFileTask(ConnectionBase fileSystem, String path, String name, boolean isFile)
	{
		this(fileSystem, path, name, isFile, -1L, -1L);
	}

	public RemoteFileTask(ConnectionBase fileSystem, String path, boolean isFile)
	{
		this(fileSystem, path, null, isFile, -1L, -1L);
	}

	/** The last part of a path (a trailing slash ignored). */
	static String nameOf(String path)
	{
		String p = path;
		while (p.endsWith("/") && p.length() > 1)
			p = p.substring(0, p.length() - 1);
		int slash = p.lastIndexOf('/');
		return slash < 0 ? p : p.substring(slash + 1);
	}

	public ConnectionBase getFileSystem()
	{
		return fileSystem;
	}

	public String getPath()
	{
		return path;
	}

	public String getName()
	{
		return name;
	}

	public EntryType getType()
	{
		return type;
	}

	public boolean isFile()
	{
		return type == EntryType.FILE;
	}

	public boolean isDirectory()
	{
		return type == EntryType.DIRECTORY;
	}

	public long getCreated()
	{
		return created;
	}

	public long getLastModified()
	{
		return lastModified;
	}

	public InputStream getContent()
	{
		return content;
	}

	@Override
	public String toString()
	{
		return path;
	}
}
