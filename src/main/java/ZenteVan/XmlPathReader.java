package ZenteVan;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML document (a SOAP answer) by paths of element names, "/Envelope/Body/Fault/Code/Value",
 * the names matched without their namespace prefixes, each step taking the first element of the name.
 */
public class XmlPathReader
{
	private Document document;
	private Element selected;

	/** Parses a document. */
	public void load(String xml) throws SqlException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml == null ? "" : xml)));
			selected = document.getDocumentElement();
		}
		catch (Exception e)
		{
			throw ExceptionFactory.wrap(e, new ErrorInfo2(ErrorCategory.CORE, "Invalid XML: " + e.getMessage()));
		}
	}

	/** True when the document has an element at the path. */
	public boolean hasNode(String path)
	{
		return find(path) != null;
	}

	/** Selects the element at the path; a path with no element is an error. */
	public void select(String path) throws SqlException
	{
		Element e = find(path);
		if (e == null)
		{
			throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.CORE, "The XML document has no element " + path + "."));
		}
		selected = e;
	}

	/** The text of the element selected. */
	public String getText()
	{
		return selected == null ? "" : selected.getTextContent();
	}

	private Element find(String path)
	{
		if (document == null)
		{
			return null;
		}
		String[] steps = path.split("/");
		Element current = null;
		for (String step : steps)
		{
			if (step.length() == 0)
			{
				continue;
			}
			if (current == null)
			{
				current = document.getDocumentElement();
				if (!localName(current).equals(step))
				{
					return null;
				}
				continue;
			}
			Element next = null;
			for (Node n = current.getFirstChild(); n != null && next == null; n = n.getNextSibling())
			{
				if (n instanceof Element && localName((Element) n).equals(step))
				{
					next = (Element) n;
				}
			}
			if (next == null)
			{
				return null;
			}
			current = next;
		}
		return current;
	}

	private static String localName(Element e)
	{
		return e.getLocalName() != null ? e.getLocalName() : e.getTagName().substring(e.getTagName().indexOf(':') + 1);
	}
}
