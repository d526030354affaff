package ZenteVan;

/**
 * rsb:render: writes its text (value attribute, else the element text) to the script's output stream, UTF-8.
 */
public class RenderKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("render", "rsb:render", "api:render", "arc:render");

	private final TemplateString value;

	public RenderKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		TemplateString v = template("value");
		this.value = v != null ? v : new TemplateString(element.getText(), element);
	}

	@Override
	protected void runBody(ExecutionContext5 context) throws SqlException
	{
		java.io.OutputStream out = context.getOutputStream();
		if (out == null)
		{
			throw new SqlException(name, "The script has no output stream to render to.");
		}
		String text = eval(value, context);
		try
		{
			out.write((text == null ? "" : text).getBytes("UTF-8"));
		}
		catch (java.io.IOException e)
		{
			throw new SqlException(name, "Could not write the output: " + e.getMessage(), e);
		}
	}
}
