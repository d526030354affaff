package ZenteVan;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base of the writers that render a script operation's output items as a feed (e.g. an
 * Atom/OData feed) on the script's output stream: the text is built in a buffer and flushed to
 * the stream now and then. The feed's title, the container (namespace) of its entity type and
 * the operation whose columns it writes are set before the first item.
 */
public abstract class AbstractFeedWriter
{
	/** The OData metadata namespace (the m: prefix). */
	private static final String METADATA_NAMESPACE = "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";

	/** The text not yet written to the output. */
	protected StringBuilder buffer = new StringBuilder();

	/** The feed's title: its root element and the start of its entity type name. */
	protected String feedTitle;

	/** The container (namespace) of the feed's entity type. */
	protected String containerName;

	/** The operation whose output columns are written. */
	protected Operation operation;

	/** The indent of an entry and of an entry's property. */
	protected String indentUnit = "  ";
	protected String indentTwo = "    ";

	/** Writes an output item as an entry. */
	public abstract void write(ExecutionContext5 context, LogTarget record) throws SqlException;

	/** Writes the buffered text to the script's output stream (UTF-8) and empties the buffer. */
	protected void flushBuffer(ExecutionContext5 context) throws SqlException
	{
		OutputStream out = context.getOutputStream();
		if (out == null)
		{
			throw new SqlException("rsb:output", "The script has no output stream to write the feed to.");
		}
		try
		{
			out.write(buffer.toString().getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
		catch (IOException e)
		{
			throw new SqlException("rsb:output", "Could not write the feed: " + StringUtil.describe(e), e);
		}
		buffer.setLength(0);
	}

	/** True when the operation's output columns are open ("*"): each item's own values are written. */
	protected static boolean hasWildcardProperty(Operation op)
	{
		if (op == null)
		{
			return false;
		}
		for (int i = 0; i < op.outputColumns.size(); i++)
		{
			if (((PropertyInfo) op.outputColumns.get(i)).name.equals("*"))
			{
				return true;
			}
		}
		return false;
	}

	/** The namespace of the OData metadata attributes (m:type, m:null). */
	protected String metadataNamespace()
	{
		return METADATA_NAMESPACE;
	}
}
