package ZenteVan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

/**
 * A file service (ObjectStorage) over a directory tree of the local file system: relative names
 * are taken from its root directory. Besides streams and times it tells a file from a directory
 * and lists a directory, as the script cache needs to check a directory dependency.
 */
public class DirectoryStorage implements ObjectStorage
{
	private final File root;

	/**
	 * @param root the directory relative names are taken from; null or empty for the current
	 *        directory
	 */
	public DirectoryStorage(String root)
	{
		this.root = StringUtil.isNullOrEmpty(root) ? null : new File(root);
	}

	/** The file of a name: an absolute name (or fullUri) as it is, else under the root. */
	private File resolve(String uri, boolean fullUri)
	{
		File file = new File(uri);
		if (fullUri || file.isAbsolute() || root == null)
		{
			return file;
		}
		return new File(root, uri);
	}

	/** The file of a name under a directory: an empty directory means the storage's root. */
	private File resolve(String name, String directory)
	{
		if (StringUtil.isNullOrEmpty(directory))
		{
			return resolve(name, false);
		}
		File file = new File(name);
		return file.isAbsolute() ? file : new File(resolve(directory, false), name);
	}

	@Override
	public InputStream openInputStream(String uri, String mode, boolean fullUri) throws IOException, SqlException
	{
		return new FileInputStream(resolve(uri, fullUri));
	}

	/** Opens the file for writing (mode containing "a" appends), making its directory when missing. */
	@Override
	public OutputStream openOutputStream(String uri, String mode, boolean fullUri) throws IOException, SqlException
	{
		File file = resolve(uri, fullUri);
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs())
		{
			throw new IOException("Could not create the directory " + dir.getPath() + ".");
		}
		return new FileOutputStream(file, mode != null && mode.indexOf('a') >= 0);
	}

	@Override
	public String readText(String uri) throws IOException, SqlException
	{
		return new String(Files.readAllBytes(resolve(uri, false).toPath()), StandardCharsets.UTF_8);
	}

	/** The time (milliseconds since 1970) the file or directory was last changed. */
	@Override
	public long getLastModified(String uri) throws IOException, SqlException
	{
		File file = resolve(uri, false);
		if (!file.exists())
		{
			throw new IOException("The file " + file.getPath() + " does not exist.");
		}
		return file.lastModified();
	}

	/**
	 * "dir" for a directory, "file" for a file, "" when there is none.
	 * @param directory the directory a relative name is in; empty for the storage's root
	 */
	public String getFileType(String name, String directory) throws IOException
	{
		File file = resolve(name, directory);
		return file.isDirectory() ? "dir" : file.exists() ? "file" : "";
	}

	/**
	 * The entries of a directory whose names match the pattern (* and ?), sorted by name; their
	 * paths are the directory's path joined with their names.
	 * @param directory the directory a relative name is in; empty for the storage's root
	 */
	public FileEntry[] listFiles(String name, String pattern, String directory) throws IOException
	{
		File dir = resolve(name, directory);
		String[] names = dir.list();
		if (names == null)
		{
			throw new IOException("Could not list the directory " + dir.getPath() + ".");
		}
		Arrays.sort(names);
		Vector entries = new Vector();
		for (int i = 0; i < names.length; i++)
		{
			if (LogTarget.matches(pattern, names[i]))
			{
				entries.add(new FileEntry(names[i], SysUtil.joinPath(name, names[i]), new File(dir, names[i]).isDirectory()));
			}
		}
		return (FileEntry[]) entries.toArray(new FileEntry[entries.size()]);
	}

	@Override
	public String toString()
	{
		return "DirectoryStorage(" + (root == null ? "." : root.getPath()) + ")";
	}
}
