package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * The extensions of the provider, set by ProviderRegistry when it is loaded.
 */
public class ExtensionRegistry
{
	public static final List<Object> extensions = new ArrayList<Object>();
}
