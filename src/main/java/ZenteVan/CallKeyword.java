package ZenteVan;

import java.util.Vector;

/**
 * rsb:call: runs an operation (op) with an input item (input, default the current scope) and runs its body once for each item the operation pushes, that item being the scope and the output item _out1 (and named by output when given). A loop: rsb:break and rsb:continue apply; an error of the operation goes to the rsb:catch children, else to the caller.
 */
public class CallKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("call", "rsb:call", "api:call", "arc:call");

	private final TemplateString op;
	private final TemplateString input;
	private final TemplateString output;

	public CallKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.op = template("op");
		this.input = template(element.getAttribute("input") != null ? "input" : "in");
		this.output = template(element.getAttribute("output") != null ? "output" : "out");
	}

	/** The name of the operation to run. */
	protected String operationName(ExecutionContext5 context) throws SqlException
	{
		if (op == null)
		{
			throw new ElementException(name, "The attribute 'op' is required for " + name + ".", element);
		}
		return eval(op, context);
	}

	/** The input item of the operation. */
	protected LogTarget inputItem(ExecutionContext5 context) throws SqlException
	{
		if (input == null)
		{
			return context.getScope();
		}
		String itemName = eval(input, context);
		LogTarget item = context.getObject(itemName);
		if (item == null)
		{
			throw new SqlException(name, "The item '" + itemName + "' does not exist.");
		}
		return item;
	}

	@Override
	protected void runBody(ExecutionContext5 context) throws SqlException
	{
		final Vector results = new Vector();
		try
		{
			context.invoke(operationName(context), inputItem(context), new PushCallback()
			{
				@Override
				public void push(ExecutionContext5 c, LogTarget item)
				{
					results.add(LogTarget.copy(item, true));
				}
			}, null, null);
		}
		catch (SqlException e)
		{
			if (!handleError(context, e))
			{
				throw e;
			}
			return;
		}
		String outName = output == null ? null : eval(output, context);
		LogTarget stored = context.getStoredRecord();
		int[] loop = context.enterLoop(results.size());
		try
		{
			for (int i = 0; i < results.size(); i++)
			{
				LogTarget row = (LogTarget) results.get(i);
				row.setName(outName);
				row.setParent(context.getScope());
				loop[0] = i + 1;
				context.pushScope(row);
				context.setStoredRecord(row);
				try
				{
					if (!runRound(context))
					{
						break;
					}
				}
				finally
				{
					context.popScope();
				}
			}
		}
		finally
		{
			context.setStoredRecord(stored);
			context.exitLoop();
		}
	}
}
