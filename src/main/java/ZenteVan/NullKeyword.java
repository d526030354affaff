package ZenteVan;

/**
 * rsb:null: runs its body when the attribute is not set or empty.
 */
public class NullKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("null", "rsb:null", "api:null", "arc:null");

	private final TemplateString attr;

	public NullKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.attr = required("attr");
	}

	@Override
	protected boolean test(ExecutionContext5 context) throws SqlException
	{
		String value = readAttribute(context, eval(attr, context));
		return value == null || value.length() == 0;
	}
}
