package ZenteVan;

/**
 * rsb:finally: its body runs after the body of the enclosing keyword, whether that failed or not.
 */
public class FinallyKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("finally", "rsb:finally", "api:finally", "arc:finally");

	public FinallyKeyword(ElementDef element)
	{
		super(element, descriptor);
	}
}
