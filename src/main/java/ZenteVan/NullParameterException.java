package ZenteVan;

/** Thrown when a required parameter of a crypto operation is null; carries the parameter name. */
public class NullParameterException extends IllegalArgumentException
{
	public NullParameterException(String parameterName)
	{
		super("Value cannot be null. Parameter name: " + parameterName);
	}
}
