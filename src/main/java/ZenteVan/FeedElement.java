package ZenteVan;

import java.util.Vector;

/**
 * An element of an XML tree built by XmlParser (also the feed and entry elements of an
 * Atom/RSS feed): its qualified name, prefix, local name and namespace, its attributes
 * (XmlAttribute) and namespace declarations (XmlNamespace), its text, its parent and its
 * children, and the line and column where it started (-1 when not read from a source).
 * An element made with a parent is appended to the parent's children.
 */
public class FeedElement
{
	private FeedElement parent;
	private String prefix;
	private String localName;
	private String namespace;
	private String name;
	private Vector attributes;
	private Vector namespaces;
	private int line;
	private int column;
	private StringBuilder text = new StringBuilder();
	private Vector children = new Vector();
	private FeedElement nextSibling;

	public FeedElement()
	{
		this(null, "", "", "", "", new Vector(), new Vector(), -1, -1);
	}

	public FeedElement(FeedElement parent, String prefix, String localName, String namespace, String name,
		Vector attributes, Vector namespaces, int line, int column)
	{
		this.parent = parent;
		this.prefix = prefix == null ? "" : prefix;
		this.localName = localName == null ? "" : localName;
		this.namespace = namespace == null ? "" : namespace;
		this.name = name == null ? "" : name;
		this.attributes = attributes == null ? new Vector() : attributes;
		this.namespaces = namespaces == null ? new Vector() : namespaces;
		this.line = line;
		this.column = column;
		if (parent != null)
			parent.addChild(this);
	}

	/** The qualified name (prefix:local, or the local name). */
	public String getName()
	{
		return name;
	}

	/** Sets the qualified name; the prefix and local name follow it. */
	public void setName(String name)
	{
		this.name = name == null ? "" : name;
		int colon = this.name.indexOf(':');
		this.prefix = colon > 0 ? this.name.substring(0, colon) : "";
		this.localName = colon > 0 ? this.name.substring(colon + 1) : this.name;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public String getLocalName()
	{
		return localName;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public int getLine()
	{
		return line;
	}

	public int getColumn()
	{
		return column;
	}

	public FeedElement getParent()
	{
		return parent;
	}

	/** The attributes (XmlAttribute). */
	public Vector getAttributes()
	{
		return attributes;
	}

	/** The namespace declarations made on this element (XmlNamespace). */
	public Vector getNamespaces()
	{
		return namespaces;
	}

	/** The value of the attribute of this name (prefix:name or name), or "" when there is none. */
	public String getAttribute(String attrName)
	{
		for (int i = 0; i < attributes.size(); i++)
		{
			XmlAttribute a = (XmlAttribute) attributes.get(i);
			if (a.matchesName(attrName))
				return a.getValue();
		}
		return "";
	}

	/** The character data directly inside this element. */
	public String getText()
	{
		return text.toString();
	}

	public void appendText(String s)
	{
		text.append(s);
	}

	public int getChildCount()
	{
		return children.size();
	}

	/** The child at the index, or null past the children. */
	public FeedElement getChild(int index)
	{
		return index >= 0 && index < children.size() ? (FeedElement) children.get(index) : null;
	}

	public FeedElement getFirstChild()
	{
		return getChild(0);
	}

	public FeedElement getNextSibling()
	{
		return nextSibling;
	}

	public void addChild(FeedElement child)
	{
		if (children.size() > 0)
			((FeedElement) children.get(children.size() - 1)).nextSibling = child;
		child.nextSibling = null;
		child.parent = this;
		children.add(child);
	}

	public void removeChild(FeedElement child)
	{
		int i = children.indexOf(child);
		if (i < 0)
			return;
		if (i > 0)
			((FeedElement) children.get(i - 1)).nextSibling = child.nextSibling;
		children.remove(i);
		child.parent = null;
		child.nextSibling = null;
	}

	/** Frees the element once it has been read: drops its children and takes it out of its parent. */
	public void release()
	{
		for (int i = 0; i < children.size(); i++)
			((FeedElement) children.get(i)).parent = null;
		children.clear();
		text.setLength(0);
		if (parent != null)
			parent.removeChild(this);
	}
}
