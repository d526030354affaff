package ZenteVan;

/**
 * rsb:unset: removes an attribute (attr, "name" or "item.name") from the item that has it; with item only, forgets the item.
 */
public class UnsetKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("unset", "rsb:unset", "api:unset", "arc:unset");

	private final TemplateString attr;
	private final TemplateString item;

	public UnsetKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.attr = template("attr");
		this.item = template("item");
		if (attr == null && item == null)
		{
			throw new ElementException(name, "The attribute 'attr' is required for " + name + ".", element);
		}
	}

	@Override
	protected void runBody(ExecutionContext5 context) throws SqlException
	{
		String itemName = eval(item, context);
		if (attr == null)
		{
			context.removeObject(itemName);
			return;
		}
		Object[] found = locate(context, itemName, eval(attr, context));
		((LogTarget) found[0]).remove((String) found[1]);
	}
}
