package ZenteVan;

import java.io.File;
import java.util.Vector;

/**
 * Helpers of the script keywords: where a file named in a script is, the prefix of the script
 * cache's keys, and list splitting.
 */
public class ScriptUtil
{
	/** The prefix of the keys the script engine puts in the cache, apart from other users'. */
	private static final String CACHE_PREFIX = "rsb:cache";

	public static String getCachePrefix()
	{
		return CACHE_PREFIX;
	}

	/**
	 * The full path of a file named in a script: an absolute path as it is, else relative to
	 * the directory of the script being run, else to the application root (_about.approot),
	 * else to the current directory.
	 */
	public static String resolvePath(ExecutionContext5 context, String file)
	{
		File f = new File(file);
		if (f.isAbsolute())
		{
			return f.getPath();
		}
		File base = null;
		if (!context.scopeStack.isEmpty())
		{
			String script = (String) context.scopeStack.peek();
			File parent = StringUtil.isNullOrEmpty(script) ? null : new File(script).getParentFile();
			if (parent != null && parent.isDirectory())
			{
				base = parent;
			}
		}
		if (base == null && context.info != null && !StringUtil.isNullOrEmpty(context.info.appRoot))
		{
			base = new File(context.info.appRoot);
		}
		return (base == null ? new File(file).getAbsoluteFile() : new File(base, file)).getPath();
	}

	/**
	 * Makes sure the directory of a file named in a script exists, so that it can be written;
	 * a directory that cannot be made is reported to the script's log.
	 */
	public static void checkPath(ExecutionContext5 context, String file)
	{
		File dir = new File(resolvePath(context, file)).getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs())
		{
			context.log.write(context.component == null ? null : context.component.name, "warning", "Could not create the directory " + dir.getPath() + ".");
		}
	}

	/** The parts of a list, trimmed, without empty parts. */
	public static Vector split(String list, String separator)
	{
		Vector parts = new Vector();
		if (list == null)
		{
			return parts;
		}
		String[] values = StringUtil.split(list, true, separator, true);
		for (int i = 0; i < values.length; i++)
		{
			parts.add(values[i]);
		}
		return parts;
	}
}
