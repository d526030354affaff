package ZenteVan;

import java.util.Vector;

/**
 * A custom keyword (see KeywordRegistry): runs its operation with the element's evaluated
 * attributes as the input item and runs its body for each item pushed, as rsb:call does.
 */
public class KeywordRule extends CallKeyword
{
	public KeywordRule(ElementDef element) throws ElementException
	{
		super(element);
	}

	@Override
	protected String operationName(ExecutionContext5 context)
	{
		return (String) KeywordRegistry.getCustomKeywords().get(element.getKeyword());
	}

	@Override
	protected LogTarget inputItem(ExecutionContext5 context) throws SqlException
	{
		LogTarget input = new LogTarget("_input");
		input.setParent(context.getScope());
		Vector attrs = element.attributes;
		for (int i = 0; i < attrs.size(); i++)
		{
			XmlAttribute a = (XmlAttribute) attrs.get(i);
			input.setValue(a.getName(), new TemplateString(a.getValue(), element).evaluate(context));
		}
		return input;
	}
}
