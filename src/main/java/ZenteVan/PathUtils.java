package ZenteVan;

/**
 * Path rules of an ADLS Gen2 location (AdlGen2FileSystem, PathLister).
 */
final class PathUtils
{
	private PathUtils()
	{
	}

	/**
	 * The path inside the file system: '/' for '\'; a path starting with '/' is from the file
	 * system's root, a relative one may name the root path first, which is then dropped.
	 */
	static String resolvePath(String rootPath, String path)
	{
		String p = path == null ? "" : path.replace('\\', '/');
		if (p.startsWith("/") || StringUtil.isEmpty(rootPath))
			return p;
		if (p.equals(rootPath))
			return "";
		return p.startsWith(rootPath + "/") ? p.substring(rootPath.length() + 1) : p;
	}

	/**
	 * The part of a location URL at the index of its '/'-separated parts (0 the scheme, 2 the
	 * authority, 3 on its path), without an "@account..." suffix; the default when it has none.
	 */
	static String extractPath(String url, String defaultValue, int index)
	{
		if (url == null)
			return defaultValue;
		String[] parts = url.replace('\\', '/').split("/", -1);
		if (index >= parts.length || parts[index].length() == 0)
			return defaultValue;
		int at = parts[index].indexOf('@');
		return at < 0 ? parts[index] : parts[index].substring(0, at);
	}
}
