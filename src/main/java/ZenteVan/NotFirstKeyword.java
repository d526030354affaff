package ZenteVan;

/**
 * rsb:notfirst: inside rsb:enum or rsb:call, runs its body in every round but the first.
 */
public class NotFirstKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("notfirst", "rsb:notfirst", "api:notfirst", "arc:notfirst");

	public NotFirstKeyword(ElementDef element)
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
		return loop[0] != 1;
	}
}
