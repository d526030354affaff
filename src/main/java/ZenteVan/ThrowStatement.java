package ZenteVan;

/**
 * rsb:throw: raises an error with the code (default rsb:throw) and the description (desc).
 */
public class ThrowStatement extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("throw", "rsb:throw", "api:throw", "arc:throw");

	private final TemplateString code;
	private final TemplateString desc;

	public ThrowStatement(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.code = template("code");
		this.desc = template(element.getAttribute("desc") != null ? "desc" : "description");
	}

	@Override
	protected void runBody(ExecutionContext5 context) throws SqlException
	{
		String c = eval(code, context);
		String d = eval(desc, context);
		throw new SqlException(c == null || c.length() == 0 ? name : c, d == null ? "" : d);
	}
}
