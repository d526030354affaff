package ZenteVan;

/**
 * Where and how long the script cache keeps a script's output: under a key in the cache
 * (CacheManager), for a number of minutes or until a dependency changes, or in a file.
 */
public class CacheEntry
{
	/** The cache key, or null for a file entry. */
	public final String key;

	/** The cache file, or null for a key entry. */
	public final String file;

	/** The minutes the entry may be used, or -1 for no limit. */
	public final int durationMinutes;

	public final String priority;

	/** The files and directories (comma-separated) whose change ends the entry, or null. */
	public final String dependency;

	/** True to look at the files in the dependency directories and their subdirectories too. */
	public final boolean recurseDependency;

	/** The script's file service that writes a file entry, or null for the local file system. */
	public final ObjectStorage files;

	/** An entry kept in the cache under a key. */
	public CacheEntry(String key, int durationMinutes, String priority, String dependency, boolean recurseDependency)
	{
		this.key = key;
		this.file = null;
		this.durationMinutes = durationMinutes;
		this.priority = priority;
		this.dependency = dependency;
		this.recurseDependency = recurseDependency;
		this.files = null;
	}

	/** An entry kept in a file, written by the script's file service when it has one. */
	public CacheEntry(String file, ExecutionContext5 context)
	{
		this.key = null;
		this.file = file;
		this.durationMinutes = -1;
		this.priority = "default";
		this.dependency = null;
		this.recurseDependency = false;
		this.files = (ObjectStorage) context.getAttribute(CachedContent.FILE_SERVICE);
	}
}
