package ZenteVan;

/**
 * rsb:set: sets an attribute (attr, "name" or "item.name") to the value (value attribute, else the element text) in the item (item attribute), else in the nearest scope that has it, else in the current scope. With item only, makes the item.
 */
public class SetKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("set", "rsb:set", "api:set", "arc:set");

	private final TemplateString attr;
	private final TemplateString value;
	private final TemplateString item;

	public SetKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.attr = template("attr");
		this.item = template("item");
		TemplateString v = template("value");
		this.value = v != null ? v : new TemplateString(element.getText(), element);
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
			if (context.getObject(itemName) == null)
			{
				context.createObject(itemName);
			}
			return;
		}
		Object[] found = locate(context, itemName, eval(attr, context));
		String v = eval(value, context);
		((LogTarget) found[0]).setValue((String) found[1], v == null ? "" : v);
	}
}
