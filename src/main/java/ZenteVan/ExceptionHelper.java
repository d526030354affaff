package ZenteVan;

/**
 * Makes the error a script formatter raises: the formatter's name as the error type and a
 * message with {0}-style placeholders filled from the arguments.
 */
public class ExceptionHelper
{
	public static SqlException create(String formatterName, String message, Object[] args)
	{
		return ErrorMessages2.formatWithType(formatterName, message, args);
	}
}
