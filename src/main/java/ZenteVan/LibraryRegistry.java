package ZenteVan;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The script libraries rsb:import can name, and each library's classes: a library is known by
 * its name, which is the path of its jar file; the first time it is named its jar is loaded
 * (FileClassLoaderProvider) and it is kept for the later imports.
 */
public class LibraryRegistry
{
	private final String name;
	private final Log log;
	private final ClassProvider provider;

	/** The libraries found so far: lower-cased name -> LibraryRegistry. */
	private final Hashtable libraries = new Hashtable();

	/**
	 * @param name the library's name (its jar's path), or null for the registry of libraries
	 * @param log the script engine's log, for the class providers
	 * @param provider the library's classes, or null for the registry of libraries
	 */
	public LibraryRegistry(String name, Log log, ClassProvider provider)
	{
		this.name = name;
		this.log = log;
		this.provider = provider;
	}

	public String getName()
	{
		return name;
	}

	/** The library of that name (its jar's path), or null when there is no such jar. */
	public synchronized LibraryRegistry findLibrary(String libraryName) throws SqlException
	{
		if (StringUtil.isBlank(libraryName))
		{
			return null;
		}
		String key = libraryName.trim().toLowerCase();
		LibraryRegistry library = (LibraryRegistry) libraries.get(key);
		if (library != null)
		{
			return library;
		}
		if (!new File(libraryName.trim()).isFile())
		{
			return null;
		}
		try
		{
			library = new LibraryRegistry(libraryName.trim(), log, new FileClassLoaderProvider(libraryName.trim(), log));
		}
		catch (IOException e)
		{
			throw new SqlException("rsb:import", "Could not load the library '" + libraryName + "': " + StringUtil.describe(e), e);
		}
		libraries.put(key, library);
		return library;
	}

	/** The class of that name in this library, or null when the library does not have it. */
	public ClassEntry findClass(String className, int flags) throws SqlException
	{
		return provider == null ? null : provider.loadClass(className, flags);
	}
}
