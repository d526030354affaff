package ZenteVan;

final class Attribute2 extends AttributeBase
{
	private Element parent;

	private final String text;

	public Attribute2(String text)
	{
		this.text = text;
	}

	public void setParent(Element el)
	{
		parent = el;
	}

	@Override
	public String getText()
	{
		return text;
	}

	@Override
	public Element getParent()
	{
		return parent;
	}
}
