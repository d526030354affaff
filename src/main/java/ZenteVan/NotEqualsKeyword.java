package ZenteVan;

/**
 * rsb:notequals: runs its body when the attribute differs from the value (case="ignore" to ignore case).
 */
public class NotEqualsKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("notequals", "rsb:notequals", "api:notequals", "arc:notequals");

	private final TemplateString attr;
	private final TemplateString value;
	private final boolean ignoreCase;

	public NotEqualsKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.attr = required("attr");
		this.value = required("value");
		this.ignoreCase = "ignore".equalsIgnoreCase(element.getAttribute("case"));
	}

	@Override
	protected boolean test(ExecutionContext5 context) throws SqlException
	{
		return !EqualsCondition.equal(readAttribute(context, eval(attr, context)), eval(value, context), ignoreCase);
	}
}
