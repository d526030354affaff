package ZenteVan;

import java.util.HashMap;

/**
 * Helpers of the storage providers and file-system connections: the URL and parameter rules
 * of a storage location (ftp://host:port/path;name=value, name=value;... lists), the depth of
 * a listed entry, and the logging of a failed operation.
 */
final class ConnectionStrings
{
	private ConnectionStrings()
	{
	}

	/** Writes a failed file-system operation to the connection's log. */
	static void logError(Logger2 logger, Throwable e)
	{
		if (logger != null && e != null)
			logger.logThrowable(1, "FileSystem", e);
	}

	/**
	 * How many directories below the base path the entry lies: 0 for a direct child.
	 */
	static int depth(String basePath, RemoteFileTask child)
	{
		String base = trimSlashes(basePath == null ? "" : basePath);
		String path = trimSlashes(child.getPath());
		if (base.length() > 0 && path.startsWith(base))
			path = trimSlashes(path.substring(base.length()));
		int depth = 0;
		for (int i = 0; i < path.length(); i++)
		{
			if (path.charAt(i) == '/')
				depth++;
		}
		return depth;
	}

	private static String trimSlashes(String s)
	{
		int start = 0, end = s.length();
		while (start < end && s.charAt(start) == '/')
			start++;
		while (end > start && s.charAt(end - 1) == '/')
			end--;
		return s.substring(start, end);
	}

	/** A location as a URL: trimmed, with '/' for '\'. */
	static String normalize(String location)
	{
		return location == null ? "" : location.trim().replace('\\', '/');
	}

	/**
	 * Takes the path of a location URL into props: "path" is the part before the first ';',
	 * and each name=value after it is put under its name.
	 */
	static void parseProperties(String path, HashMap<String, String> props)
	{
		String p = path == null ? "" : path;
		int semi = p.indexOf(';');
		props.put("path", semi < 0 ? p : p.substring(0, semi));
		if (semi >= 0)
			parse(props, p.substring(semi + 1));
	}

	/** Puts the default value under each of the location keys that has none. */
	static void setDefaults(HashMap<String, String> props, String defaultValue)
	{
		for (String key : new String[] { "host", "port", "path", "user", "password" })
		{
			if (props.get(key) == null)
				props.put(key, defaultValue);
		}
	}

	/** Puts each name=value of a ';'-separated list into props (names as given, values trimmed). */
	static void parse(HashMap<String, String> props, String parameters)
	{
		if (parameters == null)
			return;
		for (String part : parameters.split(";"))
		{
			int eq = part.indexOf('=');
			if (eq <= 0)
				continue;
			props.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
		}
	}
}
