package ZenteVan;

/**
 * Checks of the arguments a method is given.
 */
public class ArgumentCheck
{
	/**
	 * Refuses a null argument.
	 *
	 * @param value the argument
	 * @param name  the argument's name, for the message
	 * @throws SqlException when the argument is null
	 */
	public static void notNull(Object value, String name) throws SqlException
	{
		if (value == null)
		{
			throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.CORE, 327683, "The argument " + name + " must not be null."));
		}
	}
}
