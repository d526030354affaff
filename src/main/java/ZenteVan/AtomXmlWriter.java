/*
 * Turns records into XML entity elements and appends them to the inherited buffer. The first write
 * adds the XML declaration and root element once, and pendingCount triggers periodic flushes. Each
 * record is written either from its own keys or from the operation's declared output columns.
 */
package ZenteVan;

import java.util.Vector;

public class AtomXmlWriter extends AbstractFeedWriter
{
	protected boolean headerWritten;
	protected int pendingCount;

	public AtomXmlWriter()
	{
		headerWritten = false;
		pendingCount = 0;
	}

	@Override
	public void write(ExecutionContext5 evaluationContext, LogTarget record) throws SqlException
	{
		if (!headerWritten)
		{
			writeHeader();
			headerWritten = true;
		}

		writeEntity(record);
		pendingCount++;
		// flush the buffered output every 150 entities
		if (pendingCount > 150)
		{
			flushBuffer(evaluationContext);
			pendingCount = 0;
		}
	}



	protected void writeHeader()
	{
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		buffer.append("<" + feedTitle + " " + "xmlns=\"" + "http://www.w3.org/2005/Atom" + "\" ");
		buffer.append("xmlns:m=\"" + metadataNamespace() + "\" >\r\n");
	}

	protected void writeEntity(LogTarget record) throws SqlException
	{
		// Built as a quoted type name: containerName "C" and feedTitle "T" give "C.TOutput" in
		// quotes.
		String elementType = "\"" + containerName + "." + feedTitle + "Output" + "\"";

		buffer.append(indentUnit + "<element m:type=" + elementType + ">\r\n");

		boolean propertiesWritten = false;

		// The wildcard path writes whatever keys the record holds but skips keys ending in
		// "@type".
		if (hasWildcardProperty(operation))
		{
			Vector v = record.getKeys("*", false);
			for (int jx = 0; jx < v.size(); jx++)
			{
				String item = (String)v.get(jx);
				if (item.endsWith("@type"))
				{
					continue;
				}

				String value = record.getValue(item);
				if (value != null)
				{
					buffer.append(indentTwo + "<" + item + ">");
					buffer.append(escapeXml(value));
					buffer.append("</" + item + ">\r\n");
				}
				else
				{
					// A null value becomes a self-closing element flagged m:null="true", not an
					// empty element.
					buffer.append(indentTwo + "<" + item + " m:null=\"true\"/>\r\n");
				}
				propertiesWritten = true;
			}
		}
		else
		{
			// Column order sets the element order, and a column the record lacks is written as a
			// null element.
			for (int ix = 0; ix < operation.outputColumns.size(); ix++)
			{
				PropertyInfo property = (PropertyInfo)operation.outputColumns.get(ix);
				String item = property.name;
				String value = record.getValue(item);
				if (value != null)
				{
					buffer.append(indentTwo + "<" + item + ">");
					buffer.append(escapeXml(value));
					buffer.append("</" + item + ">\r\n");
				}
				else
				{
					buffer.append(indentTwo + "<" + item + " m:null=\"true\"/>\r\n");
				}
			}
		}

		buffer.append(indentUnit + "</element>\r\n");
	}

	/**
	 * Replaces the five XML-special characters with entities, so a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;.
	 */
	private static String escapeXml(String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
}
