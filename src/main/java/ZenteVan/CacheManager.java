package ZenteVan;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The script engine's in-memory cache: output kept under a key until its duration has passed or
 * one of its dependency files has changed.
 */
public class CacheManager
{
	private static final CacheManager instance = new CacheManager();

	/** key -> Stored */
	private final Hashtable entries = new Hashtable();

	private static class Stored
	{
		final byte[] content;
		final CacheEntry settings;
		final long time;

		Stored(byte[] content, CacheEntry settings, long time)
		{
			this.content = content;
			this.settings = settings;
			this.time = time;
		}
	}

	public static CacheManager getInstance()
	{
		return instance;
	}

	/** Keeps the content under the entry's key, replacing what the key held. */
	public void put(String key, byte[] content, CacheEntry settings)
	{
		entries.put(key, new Stored(content, settings, System.currentTimeMillis()));
	}

	/** The content kept under the key, or null when there is none or it has expired. */
	public byte[] get(String key)
	{
		Stored stored = (Stored) entries.get(key);
		if (stored == null)
		{
			return null;
		}
		if (isExpired(stored))
		{
			entries.remove(key);
			return null;
		}
		return stored.content;
	}

	private static boolean isExpired(Stored stored)
	{
		CacheEntry settings = stored.settings;
		if (settings.durationMinutes >= 0 && System.currentTimeMillis() - stored.time >= settings.durationMinutes * 60L * 1000L)
		{
			return true;
		}
		if (settings.dependency != null)
		{
			Vector files = ScriptUtil.split(settings.dependency, ",");
			for (int i = 0; i < files.size(); i++)
			{
				if (changedSince(new File((String) files.get(i)), stored.time, settings.recurseDependency))
				{
					return true;
				}
			}
		}
		return false;
	}

	/** True when the file, or a file of the directory (and its subdirectories), changed after the time. */
	private static boolean changedSince(File file, long time, boolean recurse)
	{
		if (!file.exists() || file.lastModified() > time)
		{
			return true;
		}
		File[] children = file.isDirectory() ? file.listFiles() : null;
		for (int i = 0; children != null && i < children.length; i++)
		{
			if (children[i].isDirectory() ? recurse && changedSince(children[i], time, true) : children[i].lastModified() > time)
			{
				return true;
			}
		}
		return false;
	}
}
