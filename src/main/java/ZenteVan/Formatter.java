package ZenteVan;

/**
 * A script value formatter, as in [attr | name(params)]: turns the attribute's value into the
 * text put in its place.
 */
public interface Formatter
{
	public String format(String value, String[] params) throws SqlException;
}
