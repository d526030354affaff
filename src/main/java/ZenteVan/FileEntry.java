package ZenteVan;

/**
 * One entry of a directory listing (a file service's or an SFTP listing): its name, its full
 * path and whether it is a directory.
 */
public class FileEntry
{
	/** The entry's name, without its directory. */
	public String name;

	/** The entry's full path. */
	public String path;

	/** True for a directory. */
	public boolean directory;

	public FileEntry(String name, String path, boolean directory)
	{
		this.name = name;
		this.path = path;
		this.directory = directory;
	}

	public String getName()
	{
		return name;
	}

	public String getPath()
	{
		return path;
	}

	public boolean isDirectory()
	{
		return directory;
	}
}
