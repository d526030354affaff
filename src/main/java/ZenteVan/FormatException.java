package ZenteVan;

/**
 * An error in a script template string ([attr | formatter(...)]): while parsing or evaluating it.
 */
public class FormatException extends ElementException
{
	public FormatException(String code, String message, ElementDef element)
	{
		super(code, message, element);
	}
}
