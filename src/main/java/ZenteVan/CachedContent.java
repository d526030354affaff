package ZenteVan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The script cache's file format (rsb:cache format="rss"): a script's result items as the items of
 * an RSS 2.0 feed, one child element per value. A name that is no XML name is written with its
 * other characters as _xHHHH_; the values of a repeated name (name, name#2...) are repeated
 * elements. FeedReader reads it back.
 */
public class CachedContent
{
	/** The context attribute holding the script's file service (ObjectStorage), if it has one. */
	static final String FILE_SERVICE = "file.service";

	/**
	 * Stores the result of a script (its items) in the cache file, replacing what it held.
	 * @param context the script's context: its file service, when it has one, writes the file
	 * @param items the result's items (LogTarget)
	 * @param cacheFile the cache file's path
	 */
	public static void restore(ExecutionContext5 context, Vector items, String cacheFile) throws IOException, SqlException
	{
		ObjectStorage files = (ObjectStorage) context.getAttribute(FILE_SERVICE);
		OutputStream out;
		if (files != null)
		{
			out = files.openOutputStream(cacheFile, "w", false);
		}
		else
		{
			File dir = new File(cacheFile).getAbsoluteFile().getParentFile();
			if (dir != null && !dir.isDirectory() && !dir.mkdirs())
			{
				throw new IOException("Could not create the directory " + dir.getPath() + ".");
			}
			out = new FileOutputStream(cacheFile);
		}
		Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		try
		{
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<rss version=\"2.0\">\r\n<channel>\r\n");
			for (int i = 0; i < items.size(); i++)
			{
				writer.write(toXml((LogTarget) items.get(i)));
			}
			writer.write("</channel>\r\n</rss>\r\n");
		}
		finally
		{
			writer.close();
		}
	}

	/** One item as an RSS item element. */
	static String toXml(LogTarget item)
	{
		StringBuilder sb = new StringBuilder("<item>\r\n");
		Vector keys = item.getKeys("*", false);
		for (int i = 0; i < keys.size(); i++)
		{
			String key = (String) keys.get(i);
			String value = item.getValue(key, false);
			if (value == null)
			{
				continue;
			}
			String name = encodeName(baseName(item, key));
			sb.append('<').append(name).append('>').append(StringUtil.xmlEscape(value)).append("</").append(name).append(">\r\n");
		}
		return sb.append("</item>\r\n").toString();
	}

	/** The name a value is kept under: name for name#2, name#3... when the item has name. */
	private static String baseName(LogTarget item, String key)
	{
		int hash = key.lastIndexOf('#');
		if (hash > 0 && hash < key.length() - 1 && item.hasValue(key.substring(0, hash)))
		{
			for (int i = hash + 1; i < key.length(); i++)
			{
				if (!Character.isDigit(key.charAt(i)))
				{
					return key;
				}
			}
			return key.substring(0, hash);
		}
		return key;
	}

	/** A name as an XML element name: each character an XML name cannot have as _xHHHH_. */
	static String encodeName(String name)
	{
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			boolean ok = Character.isLetter(c) || (c == '_' && !(i + 1 < name.length() && name.charAt(i + 1) == 'x'))
				|| (i > 0 && (Character.isDigit(c) || c == '-' || c == '.' || c == ':'));
			if (ok)
			{
				sb.append(c);
			}
			else
			{
				sb.append("_x").append(String.format("%04X", (int) c)).append('_');
			}
		}
		return sb.toString();
	}

	/** The name encodeName was given. */
	static String decodeName(String name)
	{
		StringBuilder sb = new StringBuilder(name.length());
		int i = 0;
		while (i < name.length())
		{
			if (name.startsWith("_x", i) && i + 7 <= name.length() && name.charAt(i + 6) == '_')
			{
				try
				{
					sb.append((char) Integer.parseInt(name.substring(i + 2, i + 6), 16));
					i += 7;
					continue;
				}
				catch (NumberFormatException e)
				{
					// not an encoded character: kept as written
				}
			}
			sb.append(name.charAt(i++));
		}
		return sb.toString();
	}
}
