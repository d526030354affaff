package ZenteVan;

import java.util.Hashtable;

/**
 * Custom script keywords: a keyword (without prefix, lower case) runs the operation registered
 * for it, as rsb:call does, with the element's attributes as the input.
 */
public class KeywordRegistry
{
	private static final Hashtable customKeywords = new Hashtable();

	/** keyword -> operation name */
	public static Hashtable getCustomKeywords()
	{
		return customKeywords;
	}

	public static void register(String keyword, String operation)
	{
		customKeywords.put(keyword.toLowerCase(), operation);
	}
}
