package ZenteVan;

import java.util.Vector;

/**
 * One bracketed part of a template string: [item.attr | f1(params) | f2...] or [name(params)...].
 * It reads the attribute (from the named item, else from the current scope) and passes the value
 * through its evaluators in order.
 */
public class TemplateFormatter
{
	/** The attribute name or, in mode 1, the name of the formatter called without a value. */
	public TemplateString name;
	/** The item name, or null for the current scope. */
	public TemplateString item;
	/** The evaluators (FunctionEvaluator) the value goes through. */
	public Vector evaluators = new Vector();
	/** 0: [attr | ...]; 1: [formatter(params) | ...], the first evaluator holds the parameters. */
	public int mode = 0;

	public String evaluate(ExecutionContext5 context, ElementDef element) throws SqlException
	{
		String attr = name.evaluate(context);
		int start = 0;
		String value;
		if (mode == 1)
		{
			if (evaluators.isEmpty())
			{
				throw new FormatException("rsb:format", "The formatter " + attr + " has no parameters.", element);
			}
			value = ((FunctionEvaluator) evaluators.get(0)).call(attr, null, context);
			start = 1;
		}
		else
		{
			String itemName = item == null ? null : item.evaluate(context);
			value = context.resolveValue(itemName, attr);
		}
		for (int i = start; i < evaluators.size(); i++)
		{
			value = ((FunctionEvaluator) evaluators.get(i)).evaluate(value, context);
		}
		return value;
	}
}
