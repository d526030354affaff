package ZenteVan;

import java.util.Vector;

/**
 * An element of an XML tree: its name (with prefix and namespace), attributes (XmlAttribute),
 * child nodes and text.
 */
public class XmlElement extends XmlNode
{
	public String name;
	public String prefix;
	public String namespace;
	public String text;

	/** The attributes (XmlAttribute). */
	public Vector attributes = new Vector();

	/** The child nodes (XmlNode). */
	public Vector children = new Vector();

	public XmlElement(String name, String namespace, String prefix)
	{
		this.name = name;
		this.namespace = namespace;
		this.prefix = prefix;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		XmlElement copy = (XmlElement) super.clone();
		copy.attributes = new Vector();
		for (int i = 0; i < attributes.size(); i++)
		{
			copy.attributes.add(((XmlNode) attributes.get(i)).clone());
		}
		copy.children = new Vector();
		for (int i = 0; i < children.size(); i++)
		{
			copy.children.add(((XmlNode) children.get(i)).clone());
		}
		return copy;
	}
}
