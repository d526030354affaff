package ZenteVan;

/**
 * rsb:push: with op, runs the operation (input from the item attribute, default the current scope) and pushes what it pushes; without op, pushes the item (item attribute, else the output item _out1, which is then cleared; in rsb:call the output item is the current result).
 */
public class PushKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("push", "rsb:push", "api:push", "arc:push");

	private final TemplateString op;
	private final TemplateString item;

	public PushKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.op = template("op");
		this.item = template("item");
	}

	@Override
	protected void runBody(ExecutionContext5 context) throws SqlException
	{
		String itemName = eval(item, context);
		LogTarget target = null;
		if (itemName != null && itemName.length() > 0)
		{
			target = context.getObject(itemName);
			if (target == null)
			{
				throw new SqlException(name, "The item '" + itemName + "' does not exist.");
			}
		}
		if (op != null)
		{
			final ExecutionContext5 script = context;
			context.invoke(eval(op, context), target != null ? target : context.getScope(), new PushCallback()
			{
				@Override
				public void push(ExecutionContext5 c, LogTarget pushed) throws SqlException
				{
					script.push(pushed);
				}
			}, null, null);
			return;
		}
		if (target == null)
		{
			target = context.getStoredRecord();
		}
		context.push(target);
		if (target == context.getStoredRecord())
		{
			target.clear();
		}
	}
}
