package ZenteVan;

/**
 * Base of the nodes of an XML tree (elements, attributes): each may be cloned.
 */
public abstract class XmlNode implements Cloneable
{
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
