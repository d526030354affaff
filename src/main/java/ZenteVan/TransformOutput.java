package ZenteVan;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Runs one XML transform of TransformConfig: configure gives the transform type (XSLT), the input
 * file, whether whitespace-only text is kept, whether line endings are made \n and the input
 * document (which, when given, is read instead of the file); useReference names the stylesheet by
 * its file or URL, useInline gives its markup; getResult applies it (javax.xml.transform) and gives
 * the output text.
 */
class TransformOutput
{
	private String type = "XSLT";
	private String fileName = "";
	private boolean preserveWhitespace;
	private boolean normalizeLineEndings;
	private String document = "";
	private String stylesheet = "";
	private boolean inline;

	public void configure(final String type, final String fileName, final boolean preserveWhitespace,
			final boolean normalizeLineEndings, final String document)
	{
		this.type = (type == null) ? "" : type;
		this.fileName = (fileName == null) ? "" : fileName;
		this.preserveWhitespace = preserveWhitespace;
		this.normalizeLineEndings = normalizeLineEndings;
		this.document = (document == null) ? "" : document;
	}

	/** The stylesheet is the file or URL named. */
	public void useReference(final String reference)
	{
		this.stylesheet = (reference == null) ? "" : reference.trim();
		this.inline = false;
	}

	/** The stylesheet is the markup given (inline), or the file or URL it names. */
	public void useInline(final String markup, final boolean inline)
	{
		this.stylesheet = (markup == null) ? "" : markup;
		this.inline = inline;
	}

	/** Applies the stylesheet to the input and gives the output text. */
	public String getResult() throws DriverException
	{
		if (!type.equalsIgnoreCase("XSLT"))
		{
			throw new DriverException(602, "Unsupported transform type: " + type);
		}
		try
		{
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer(inline
					? new StreamSource(new StringReader(stylesheet))
					: new StreamSource(toSystemId(stylesheet)));
			StringWriter out = new StringWriter();
			transformer.transform(input(), new StreamResult(out));
			String result = out.toString();
			if (normalizeLineEndings)
			{
				result = result.replace("\r\n", "\n").replace('\r', '\n');
			}
			return result;
		}
		catch (DriverException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new DriverException(e, 602, "Transform failed: " + e.getMessage());
		}
	}

	/** The input document (the document given, else the file), whitespace-only text left out unless kept. */
	private Source input() throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setExpandEntityReferences(false);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc;
		if (document.length() > 0)
		{
			doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(document)));
		}
		else if (fileName.length() > 0)
		{
			doc = factory.newDocumentBuilder().parse(toSystemId(fileName));
		}
		else
		{
			throw new DriverException(602, "No input document to transform.");
		}
		if (!preserveWhitespace)
		{
			stripWhitespace(doc.getDocumentElement());
		}
		return new DOMSource(doc, (document.length() > 0 || fileName.length() == 0) ? null : toSystemId(fileName));
	}

	private static void stripWhitespace(final Node node)
	{
		Node child = node.getFirstChild();
		while (child != null)
		{
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
			{
				node.removeChild(child);
			}
			else if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				stripWhitespace(child);
			}
			child = next;
		}
	}

	/** A file path as a URI; a URL as it is. */
	private static String toSystemId(final String reference)
	{
		return reference.matches("^[A-Za-z][A-Za-z0-9+.-]+:.*") && !reference.matches("^[A-Za-z]:[\\\\/].*")
				? reference : new File(reference).toURI().toString();
	}
}
