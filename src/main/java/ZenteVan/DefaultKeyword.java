package ZenteVan;

/**
 * rsb:default: the branch of rsb:select run when no rsb:case matches.
 */
public class DefaultKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("default", "rsb:default", "api:default", "arc:default");

	public DefaultKeyword(ElementDef element)
	{
		super(element, descriptor);
	}
}
