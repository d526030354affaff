package ZenteVan;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells the aggregate functions from the others by name: the SQL aggregates, and any function the
 * driver knows (FunctionRegistry) that says it is one.
 */
class AggregateUtil
{
	private static final Set<String> AGGREGATES = new HashSet<String>(Arrays.asList(
			"COUNT", "SUM", "AVG", "MIN", "MAX", "COUNT_BIG", "STRING_AGG", "GROUP_CONCAT", "ARRAY_AGG",
			"STDDEV", "STDEV", "STDEVP", "VAR", "VARP", "VARIANCE"));

	static boolean isAggregate(String name)
	{
		if (name == null)
			return false;
		if (AGGREGATES.contains(name.trim().toUpperCase(Locale.ROOT)))
			return true;
		FunctionDef function = FunctionRegistry.find(name);
		return function != null && function.isAggregate();
	}
}
