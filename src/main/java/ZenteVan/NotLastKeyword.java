package ZenteVan;

/**
 * rsb:notlast: inside rsb:enum or rsb:call, runs its body in every round but the last.
 */
public class NotLastKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("notlast", "rsb:notlast", "api:notlast", "arc:notlast");

	public NotLastKeyword(ElementDef element)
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
		return loop[0] != loop[1];
	}
}
