package ZenteVan;

/**
 * rsb:loop: a counted loop from "from" (default 0) up or down to "to", by "step" (default 1); each round sees the count in the attribute named by var (default _index).
 */
public class LoopKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("loop", "rsb:loop", "api:loop", "arc:loop");

	private final TemplateString from;
	private final TemplateString to;
	private final TemplateString step;
	private final String var;

	public LoopKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.from = template("from");
		this.to = required("to");
		this.step = template("step");
		String v = element.getAttribute("var");
		this.var = v == null ? "_index" : v;
	}

	@Override
	protected void runBody(ExecutionContext5 context) throws SqlException
	{
		long start = number(from == null ? "0" : eval(from, context));
		long end = number(eval(to, context));
		long by = step == null ? 1 : number(eval(step, context));
		if (by == 0)
		{
			throw new SqlException(name, "The step of " + name + " must not be 0.");
		}
		long count = (end - start) / by + 1;
		LogTarget scope = new LogTarget(EnumKeyword.SCOPE);
		scope.setParent(context.getScope());
		int[] loop = context.enterLoop(count < 0 ? 0 : (int) count);
		context.pushScope(scope);
		try
		{
			int round = 0;
			for (long n = start; by > 0 ? n <= end : n >= end; n += by)
			{
				loop[0] = ++round;
				scope.setValue(var, String.valueOf(n));
				if (!runRound(context))
				{
					break;
				}
			}
		}
		finally
		{
			context.popScope();
			context.exitLoop();
		}
	}

	private long number(String value) throws SqlException
	{
		try
		{
			return Long.parseLong(value == null ? "" : value.trim());
		}
		catch (NumberFormatException e)
		{
			throw new SqlException(name, "'" + value + "' is not a whole number.");
		}
	}
}
