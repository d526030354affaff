package ZenteVan;

import java.io.File;
import java.util.Base64;

/**
 * Helpers for paths and the text forms of values: parts of a path expression, a file path
 * resolved against a folder, an object path inside a container, bytes from their text.
 */
public final class PathUtil
{
	private PathUtil()
	{
	}

	/** The characters of s from start to its end (empty when start is past the end). */
	public static String substring(String s, int start)
	{
		return substring(s, start, s.length());
	}

	/** The characters of s from start to end, both kept within s. */
	public static String substring(String s, int start, int end)
	{
		int from = Math.max(0, Math.min(start, s.length()));
		int to = Math.max(from, Math.min(end, s.length()));
		return s.substring(from, to);
	}

	/** The path of name inside the folder parent. */
	public static String resolve(String parent, String name)
	{
		return new File(parent, name).getPath();
	}

	/** An object path inside a container: '/' as separator, without leading separators. */
	public static String normalizePath(String path)
	{
		if (path == null)
			return null;
		String p = path.replace('\\', '/');
		int i = 0;
		while (i < p.length() && p.charAt(i) == '/')
			i++;
		return p.substring(i);
	}

	/** The bytes of a binary value written as text (Base64, the text form of binary values). */
	public static byte[] decodeBytes(String text)
	{
		if (text == null)
			return null;
		return Base64.getMimeDecoder().decode(text.trim());
	}

	/** The container (or bucket) of an object path: its first '/'-separated part; empty for an empty path. */
	public static String getContainer(String path)
	{
		if (path == null)
			return "";
		int slash = path.indexOf('/');
		return slash < 0 ? path : path.substring(0, slash);
	}
}
