package ZenteVan;

/**
 * rsb:include: runs another of the catalog's scripts (file) in the same context.
 */
public class IncludeKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("include", "rsb:include", "api:include", "arc:include");

	private final TemplateString file;

	public IncludeKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.file = required("file");
	}

	@Override
	protected void runBody(ExecutionContext5 context) throws SqlException
	{
		String path = eval(file, context);
		String script = BigQueryCatalog.getInstance().getScript(path);
		if (script == null)
		{
			throw new SqlException(name, "The script '" + path + "' could not be found.");
		}
		context.run(ElementDef.parse(script, path));
	}
}
