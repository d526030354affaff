package ZenteVan;

/**
 * The SQL capabilities a provider declares to the engine (ProviderRegistry: SQLCapabilityCriteria).
 */
public class SqlCapabilities
{
	/** The criteria BigQuery's SQL evaluates: comparisons, LIKE, IN, IS [NOT] NULL, BETWEEN, AND, OR, NOT. */
	public static final String[] STANDARD_CRITERIA = new String[] { "=", "<>", "!=", "<", "<=", ">", ">=", "LIKE", "IN",
			"IS NULL", "IS NOT NULL", "BETWEEN", "AND", "OR", "NOT" };
}
