package ZenteVan;

/**
 * Thrown by rsb:break to leave the innermost enum or call. A loop catches it; one that no loop
 * catches reaches the caller as the BreakException error.
 */
public class BreakSignal extends BreakException
{
	public BreakSignal(ElementDef source)
	{
		super(source);
	}
}
