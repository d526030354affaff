package ZenteVan;

/**
 * rsb:import: makes the classes of a library (lib) known to the operation lookup, optionally one class (class) under an alias (alias); it needs the import resolver set as the context attribute "rsb:imports".
 */
public class ImportKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("import", "rsb:import", "api:import", "arc:import");

	private final TemplateString lib;
	private final TemplateString type;
	private final TemplateString alias;

	public ImportKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.lib = required("lib");
		this.type = template("class");
		this.alias = template("alias");
	}

	@Override
	protected void runBody(ExecutionContext5 context) throws SqlException
	{
		SessionConnector imports = (SessionConnector) context.getAttribute(ExecutionContext5.IMPORTS);
		if (imports == null)
		{
			throw new SqlException(name, "Imports are not available in this script.");
		}
		imports.setAuthProperty(eval(lib, context), eval(type, context), eval(alias, context));
	}
}
