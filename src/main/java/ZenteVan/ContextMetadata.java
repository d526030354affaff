package ZenteVan;

import java.util.Hashtable;
import java.util.Map;

/** What is known about one execution of a statement, by name (e.g. ExecutedFromTopOfChain). */
public class ContextMetadata extends Hashtable<String, Object>
{
	public ContextMetadata(Map<String, Object> initial)
	{
		if (initial != null)
			putAll(initial);
	}
}
