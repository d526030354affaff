package ZenteVan;

/**
 * rsb:try: runs its body; an error in it goes to its rsb:catch children, then its rsb:finally children run.
 */
public class TryKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("try", "rsb:try", "api:try", "arc:try");

	public TryKeyword(ElementDef element)
	{
		super(element, descriptor);
	}
}
