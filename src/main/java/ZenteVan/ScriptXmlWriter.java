package ZenteVan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Writes a script operation's output as XML text, for XmlBuilder: elements (XmlElement) with
 * their attributes, namespace declarations, children and text, comments, character data, and
 * properties, each as an element holding its value. The text is kept until end() gives it as the
 * "content" of the operation's output item.
 */
public class ScriptXmlWriter
{
	private final ExecutionContext4 context;
	private final StringBuilder buffer = new StringBuilder();
	private boolean ended;

	/**
	 * @param context the context of the operation whose output item gets the XML
	 */
	public ScriptXmlWriter(ExecutionContext4 context)
	{
		this.context = context;
	}

	/** Writes a comment ("--" in the text is split so that the comment stays well formed). */
	public void writeComment(String text)
	{
		String body = text == null ? "" : text;
		while (body.contains("--"))
		{
			body = body.replace("--", "- -");
		}
		if (body.endsWith("-"))
		{
			body = body + " ";
		}
		buffer.append("<!--").append(body).append("-->");
	}

	/** Writes an element and its subtree. */
	public void write(XmlElement element)
	{
		writeElement(element, new HashMap<String, String>());
	}

	/** Writes the elements (XmlElement) of a list in order. */
	public void write(Vector elements)
	{
		for (int i = 0; i < elements.size(); i++)
		{
			if (elements.get(i) instanceof XmlElement)
			{
				write((XmlElement) elements.get(i));
			}
		}
	}

	/** Writes properties (name to value), in the order of their names, each as &lt;name&gt;value&lt;/name&gt;. */
	public void write(Hashtable properties)
	{
		List<String> names = new ArrayList<String>();
		for (Object key : properties.keySet())
		{
			names.add(String.valueOf(key));
		}
		Collections.sort(names);
		for (String name : names)
		{
			Object value = properties.get(name);
			buffer.append('<').append(name).append('>');
			buffer.append(escape(value == null ? "" : String.valueOf(value)));
			buffer.append("</").append(name).append('>');
		}
	}

	/** Writes characters as text (escaped). */
	public void write(char[] chars, int offset, int length)
	{
		buffer.append(escape(new String(chars, offset, length)));
	}

	/**
	 * Gives what was written as the "content" of the operation's output item and pushes the item
	 * (as BaseStreamOutput gives a download's bytes); a second call does nothing.
	 */
	public void end() throws SqlException
	{
		if (ended)
		{
			return;
		}
		ended = true;
		context.getStoredValue().setValue("content", buffer.toString());
		context.flush();
		buffer.setLength(0);
	}

	private void writeElement(XmlElement element, Map<String, String> inScope)
	{
		Map<String, String> scope = new HashMap<String, String>(inScope);
		String tag = qualify(element.prefix, element.name);
		buffer.append('<').append(tag);
		declare(element.prefix, element.namespace, scope);
		for (int i = 0; i < element.attributes.size(); i++)
		{
			if (element.attributes.get(i) instanceof XmlAttribute)
			{
				XmlAttribute attribute = (XmlAttribute) element.attributes.get(i);
				if (!isEmpty(attribute.prefix) && !"xml".equals(attribute.prefix) && !"xmlns".equals(attribute.prefix))
				{
					declare(attribute.prefix, attribute.namespace, scope);
				}
				buffer.append(' ').append(qualify(attribute.prefix, attribute.name)).append("=\"");
				buffer.append(escape(attribute.value == null ? "" : attribute.value)).append('"');
			}
		}
		if (isEmpty(element.text) && element.children.isEmpty())
		{
			buffer.append("/>");
			return;
		}
		buffer.append('>');
		if (!isEmpty(element.text))
		{
			buffer.append(escape(element.text));
		}
		for (int i = 0; i < element.children.size(); i++)
		{
			if (element.children.get(i) instanceof XmlElement)
			{
				writeElement((XmlElement) element.children.get(i), scope);
			}
		}
		buffer.append("</").append(tag).append('>');
	}

	/** Declares prefix = namespace on the open tag unless the scope already has it. */
	private void declare(String prefix, String namespace, Map<String, String> scope)
	{
		String key = prefix == null ? "" : prefix;
		String uri = namespace == null ? "" : namespace;
		String current = scope.get(key);
		if (current == null ? uri.length() == 0 : current.equals(uri))
		{
			return;
		}
		scope.put(key, uri);
		buffer.append(key.length() == 0 ? " xmlns" : " xmlns:" + key).append("=\"").append(escape(uri)).append('"');
	}

	private static String qualify(String prefix, String name)
	{
		return isEmpty(prefix) ? name : prefix + ":" + name;
	}

	private static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	private static String escape(String s)
	{
		return StringUtil.xmlEscape(s);
	}
}
