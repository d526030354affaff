package ZenteVan;

/**
 * rsb:validate: raises an error (desc, or a default message) when the attribute is not set or empty.
 */
public class ValidateKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("validate", "rsb:validate", "api:validate", "arc:validate");

	private final TemplateString attr;
	private final TemplateString desc;

	public ValidateKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.attr = required("attr");
		this.desc = template(element.getAttribute("desc") != null ? "desc" : "description");
	}

	@Override
	protected boolean test(ExecutionContext5 context) throws SqlException
	{
		String attribute = eval(attr, context);
		String value = readAttribute(context, attribute);
		if (value == null || value.length() == 0)
		{
			String message = eval(desc, context);
			throw new SqlException(name, message == null || message.length() == 0 ? "The attribute " + attribute + " is required." : message);
		}
		return true;
	}
}
