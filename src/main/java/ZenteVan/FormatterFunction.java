package ZenteVan;

/**
 * A function of text arguments returning text (a formatter called with its arguments only, as
 * in [name(a, b)] or a SQL scalar function).
 */
public interface FormatterFunction
{
	public String evaluate(String[] args) throws SqlException;
}
