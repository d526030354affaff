package ZenteVan;

import java.util.Vector;

/**
 * rsb:info: describes the script (title, description, its input and attr children); when run, sets the default of each input the input item does not have.
 */
public class InfoKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("info", "rsb:info", "api:info", "arc:info");

	public InfoKeyword(ElementDef element)
	{
		super(element, descriptor);
	}

	@Override
	protected void runBody(ExecutionContext5 context) throws SqlException
	{
		LogTarget input = context.getCurrentRecord();
		Vector defs = element.getChildren();
		for (int i = 0; i < defs.size(); i++)
		{
			ElementDef def = (ElementDef) defs.get(i);
			if (!def.getKeyword().equals("input"))
			{
				continue;
			}
			String inputName = def.getAttribute("name");
			String value = def.getAttribute("default");
			if (inputName != null && value != null && !inputName.contains("*") && input.getValue(inputName, false) == null)
			{
				input.setValue(inputName, new TemplateString(value, def).evaluate(context));
			}
		}
	}
}
