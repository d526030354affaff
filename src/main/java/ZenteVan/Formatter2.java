package ZenteVan;

/**
 * Builds a query string.
 *
 */
public interface Formatter2 {
	/**
	 * Returns the query text for this statement type and these connection settings.
	 */
	public String format(ConnectionSettings2 connSettings, QuerySource query, StatementType stmtType);
}
