package ZenteVan;

/**
 * A source of script classes (rsb:import libraries): loads a class or finds a resource by name.
 */
public interface ClassProvider
{
	/** The resource, or null when the provider does not have it. */
	public ResourceEntry getResource(String resourceUri) throws SqlException;

	/** The class, or null when the provider does not have it. */
	public ClassEntry loadClass(String typeName, int typecode) throws SqlException;
}
