package ZenteVan;

/**
 * Exception thrown by the component engines (encoders, parsers, sessions), with an error code.
 */
public class As3Exception extends DriverException
{
	/**
	 * @param code An error code for this exception.
	 * @param s A message that describes the exception.
	 */
	public As3Exception(int code, String s)
	{
		super(code, s);
	}

	/**
	 * @param s A message that describes the exception.
	 */
	public As3Exception(String s)
	{
		super(s);
	}
}
