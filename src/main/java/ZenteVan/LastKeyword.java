package ZenteVan;

/**
 * rsb:last: inside rsb:enum or rsb:call, runs its body in the last round.
 */
public class LastKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("last", "rsb:last", "api:last", "arc:last");

	public LastKeyword(ElementDef element)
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
		return loop[0] == loop[1];
	}
}
