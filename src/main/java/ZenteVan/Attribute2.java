/*
 * Holds fixed text plus a parent link that is null until setParent assigns it and may be
 * reassigned later.
 */
package ZenteVan;

final class Attribute2 extends AttributeBase
{
	private AttributeBase parent;

	private final String text;

	public Attribute2(String text)
	{
		this.text = text;
	}

	public void setParent(AttributeBase el)
	{
		parent = el;
	}

	@Override
	public String getText()
	{
		return text;
	}

	@Override
	public AttributeBase getParent()
	{
		return parent;
	}
}
