package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The output stream of a script whose output is cached: what the script writes goes on to its
 * output and is kept; commit stores what was kept in the cache entry (its file or its key).
 */
public class CachingOutputStream extends OutputStream
{
	private final OutputStream out;
	private final CacheEntry entry;
	private final ExecutionContext5 context;
	private final ByteArrayOutputStream kept = new ByteArrayOutputStream();

	public CachingOutputStream(OutputStream out, CacheEntry entry, ExecutionContext5 context)
	{
		this.out = out;
		this.entry = entry;
		this.context = context;
	}

	@Override
	public void write(int b) throws IOException
	{
		out.write(b);
		kept.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
		kept.write(b, off, len);
	}

	@Override
	public void flush() throws IOException
	{
		out.flush();
	}

	@Override
	public void close() throws IOException
	{
		out.close();
	}

	/** Stores the output written so far in the cache entry. */
	public void commit() throws IOException, SqlException
	{
		byte[] content = kept.toByteArray();
		if (entry.file == null)
		{
			CacheManager.getInstance().put(entry.key, content, entry);
			return;
		}
		OutputStream file;
		if (entry.files != null)
		{
			file = entry.files.openOutputStream(entry.file, "w", false);
		}
		else
		{
			ScriptUtil.checkPath(context, entry.file);
			file = new FileOutputStream(new File(entry.file));
		}
		try
		{
			file.write(content);
		}
		finally
		{
			file.close();
		}
	}
}
