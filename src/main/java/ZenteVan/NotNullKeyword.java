package ZenteVan;

/**
 * rsb:notnull: runs its body when the attribute is set and not empty.
 */
public class NotNullKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("notnull", "rsb:notnull", "api:notnull", "arc:notnull");

	private final TemplateString attr;

	public NotNullKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.attr = required("attr");
	}

	@Override
	protected boolean test(ExecutionContext5 context) throws SqlException
	{
		String value = readAttribute(context, eval(attr, context));
		return value != null && value.length() > 0;
	}
}
