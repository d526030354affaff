package ZenteVan;

/**
 * rsb:script: a script or a block of it; with a method attribute (e.g. GET, POST) it runs only for those methods.
 */
public class ScriptKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("script", "rsb:script", "api:script", "arc:script");

	private final String[] methods;

	public ScriptKeyword(ElementDef element)
	{
		super(element, descriptor);
		String method = element.getAttribute("method");
		this.methods = method == null ? null : StringUtil.split(method, true, ",");
	}

	@Override
	protected boolean test(ExecutionContext5 context)
	{
		if (methods == null)
		{
			return true;
		}
		for (int i = 0; i < methods.length; i++)
		{
			if (methods[i].equalsIgnoreCase(context.getMethod()))
			{
				return true;
			}
		}
		return false;
	}

}
