package ZenteVan;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One element of a parsed RSB/API script: its tag, attributes, children, text and line, and the
 * handler (Executable) made for it when it is a script keyword.
 */
public class ElementDef
{
	private final String tagName;
	private final String keyword;
	private final ElementDef parent;
	private final Vector children = new Vector();

	/** The attributes as written (XmlAttribute), without the xmlns declarations. */
	public Vector attributes = new Vector();

	/** The handler made for this element by CommandFactory, or null. */
	public Executable handler;

	/** The line the element starts at in its script. */
	public int line;

	/** The root element of the script this element belongs to. */
	public ElementDef document;

	/** The path or name of the script (set on the root element). */
	public String path;

	private final StringBuilder text = new StringBuilder();

	public ElementDef(String tagName, ElementDef parent)
	{
		this.tagName = tagName;
		int colon = tagName.indexOf(':');
		this.keyword = (colon >= 0 ? tagName.substring(colon + 1) : tagName).toLowerCase();
		this.parent = parent;
		this.document = parent == null ? this : parent.document;
		if (parent != null)
		{
			parent.children.add(this);
		}
	}

	/** The keyword: the tag name without its prefix, in lower case (e.g. "set"). */
	public String getKeyword()
	{
		return keyword;
	}

	/** The tag name as written (e.g. "api:set"). */
	public String getTagName()
	{
		return tagName;
	}

	/** The name of the element for messages: the tag name as written. */
	public String getName()
	{
		return tagName;
	}

	public ElementDef getParent()
	{
		return parent;
	}

	/** The child elements (ElementDef), in document order. */
	public Vector getChildren()
	{
		return children;
	}

	/** The text directly inside the element. */
	public String getText()
	{
		return text.toString();
	}

	/** The value of the attribute with that name (a prefixed name matches prefix:name), or null. */
	public String getAttribute(String name)
	{
		for (Enumeration e = attributes.elements(); e.hasMoreElements();)
		{
			XmlAttribute attr = (XmlAttribute) e.nextElement();
			if (attr.matchesName(name))
			{
				return attr.getValue();
			}
		}
		return null;
	}

	/**
	 * Parses a script and makes the handler of each of its keyword elements.
	 * @param script the script text (XML)
	 * @param path the script's path or name, kept on the root element
	 * @return the root element
	 */
	public static ElementDef parse(String script, String path) throws SqlException
	{
		Builder builder = new Builder();
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(script)), builder);
		}
		catch (SAXParseException e)
		{
			throw new SqlException("rsb:parse", "The script " + (path == null ? "" : path + " ") + "is not valid XML at line " + e.getLineNumber() + ": " + e.getMessage(), e);
		}
		catch (Exception e)
		{
			throw new SqlException("rsb:parse", "Could not parse the script " + (path == null ? "" : path) + ": " + e.getMessage(), e);
		}
		ElementDef root = builder.root;
		if (root == null)
		{
			throw new SqlException("rsb:parse", "The script " + (path == null ? "" : path + " ") + "is empty.");
		}
		root.path = path;
		createHandlers(root);
		return root;
	}

	/** Makes the handlers of the keyword elements, parents before their children. */
	private static void createHandlers(ElementDef element) throws SqlException
	{
		if (ElementDescriptor.isKnownTag(element.getTagName()))
		{
			CommandFactory.createCommand(element);
		}
		for (int i = 0; i < element.children.size(); i++)
		{
			createHandlers((ElementDef) element.children.get(i));
		}
	}

	/** SAX handler building the element tree with line numbers. */
	private static class Builder extends DefaultHandler
	{
		ElementDef root;
		ElementDef current;
		Locator locator;

		@Override
		public void setDocumentLocator(Locator locator)
		{
			this.locator = locator;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException
		{
			ElementDef element = new ElementDef(qName, current);
			element.line = locator == null ? 0 : locator.getLineNumber();
			for (int i = 0; i < attrs.getLength(); i++)
			{
				String name = attrs.getQName(i);
				if (name.equals("xmlns") || name.startsWith("xmlns:"))
				{
					continue;
				}
				int colon = name.indexOf(':');
				String prefix = colon > 0 ? name.substring(0, colon) : "";
				String local = colon > 0 ? name.substring(colon + 1) : name;
				element.attributes.add(new XmlAttribute(local, "", prefix, attrs.getValue(i)));
			}
			if (root == null)
			{
				root = element;
			}
			current = element;
		}

		@Override
		public void endElement(String uri, String localName, String qName)
		{
			current = current.getParent();
		}

		@Override
		public void characters(char[] ch, int start, int length)
		{
			if (current != null)
			{
				current.text.append(ch, start, length);
			}
		}
	}
}
