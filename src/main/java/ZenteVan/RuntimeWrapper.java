package ZenteVan;

/**
 * Unchecked exception thrown by the public component wrappers: it carries the
 * code and message of the component exception it wraps.
 */
public class RuntimeWrapper extends DriverException
{
	/**
	 * Wraps a component exception; the code and message are taken from it.
	 * @param ex The exception thrown by the component.
	 */
	public RuntimeWrapper(Throwable ex)
	{
		super(ex);
	}
}
