/*
 * Script element for continue, accepted under several tag prefixes. Construction rejects any
 * attribute, and execute records the line, enters the context and throws
 * ContinueOutsideLoopException.
 */
package ZenteVan;

public class ContinueTag implements Executable
{
	static final ElementDescriptor names = new ElementDescriptor("continue", "rsb:continue", "api:continue",
			"arc:continue");

	private String name = null;

	private ElementDef element;

	public ContinueTag(ElementDef element) throws ElementException
	{
		this.element = element;

		name = names.resolveName(element);
		if (element.attributes == null || element.attributes.size() == 0)
			return;
		throw new ElementException(this.getName(), this.getName() + " should not have any attributes.", this.element);
	}

	@Override
	public void execute(ExecutionContext5 context) throws SqlException
	{
		int lineInfo = element.line;
		context.setLine(lineInfo);
		context.enter(this);
		try
		{
			// The throw sits inside try so that the finally block calls leave, keeping enter and
			// leave paired, before the exception propagates.
			throw new ContinueOutsideLoopException(element);
		}
		finally
		{
			context.leave(this);
		}
	}

	public String getName()
	{
		return name;
	}
}
