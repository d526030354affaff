package ZenteVan;

/**
 * rsb:else: its body runs when the test of the enclosing keyword fails.
 */
public class ElseKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("else", "rsb:else", "api:else", "arc:else");

	public ElseKeyword(ElementDef element)
	{
		super(element, descriptor);
	}
}
