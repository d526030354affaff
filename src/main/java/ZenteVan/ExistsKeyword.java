package ZenteVan;

/**
 * rsb:exists: runs its body when the attribute is set.
 */
public class ExistsKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("exists", "rsb:exists", "api:exists", "arc:exists");

	private final TemplateString attr;

	public ExistsKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.attr = required("attr");
	}

	@Override
	protected boolean test(ExecutionContext5 context) throws SqlException
	{
		return readAttribute(context, eval(attr, context)) != null;
	}
}
