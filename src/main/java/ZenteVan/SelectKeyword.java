package ZenteVan;

/**
 * rsb:select: runs the first rsb:case child whose match fits the value, else its rsb:default children.
 */
public class SelectKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("select", "rsb:select", "api:select", "arc:select");

	private final TemplateString value;

	public SelectKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.value = required("value");
	}

	@Override
	protected void runBody(ExecutionContext5 context) throws SqlException
	{
		String selected = eval(value, context);
		for (int i = 0; i < children.size(); i++)
		{
			Executable handler = ((ElementDef) children.get(i)).handler;
			if (handler instanceof CaseKeyword && ((CaseKeyword) handler).matches(context, selected))
			{
				handler.execute(context);
				return;
			}
		}
		for (int i = 0; i < children.size(); i++)
		{
			Executable handler = ((ElementDef) children.get(i)).handler;
			if (handler instanceof DefaultKeyword)
			{
				handler.execute(context);
			}
		}
	}
}
