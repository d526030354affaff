package ZenteVan;

/**
 * rsb:equals: runs its body when the attribute equals the value (case="ignore" to ignore case).
 */
public class EqualsCondition extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("equals", "rsb:equals", "api:equals", "arc:equals");

	private final TemplateString attr;
	private final TemplateString value;
	private final boolean ignoreCase;

	public EqualsCondition(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.attr = required("attr");
		this.value = required("value");
		this.ignoreCase = "ignore".equalsIgnoreCase(element.getAttribute("case"));
	}

	@Override
	protected boolean test(ExecutionContext5 context) throws SqlException
	{
		return equal(readAttribute(context, eval(attr, context)), eval(value, context), ignoreCase);
	}

	/** True when both are equal; a missing value equals only the empty string. */
	static boolean equal(String a, String b, boolean ignoreCase)
	{
		a = a == null ? "" : a;
		b = b == null ? "" : b;
		return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}
}
