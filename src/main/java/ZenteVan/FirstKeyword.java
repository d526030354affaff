package ZenteVan;

/**
 * rsb:first: inside rsb:enum or rsb:call, runs its body in the first round.
 */
public class FirstKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("first", "rsb:first", "api:first", "arc:first");

	public FirstKeyword(ElementDef element)
	{
		super(element, descriptor);
	}

	@Override
	protected boolean test(ExecutionContext5 context) throws SqlException
	{
		int[] loop = context.getLoop();
		if (loop == null)
		{
			throw new ElementException(name, name + " can only be used within a enum or call", element);
		}
		return loop[0] == 1;
	}
}
