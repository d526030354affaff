package ZenteVan;

/**
 * A class found by a script class resolver (rsb:import libraries, class providers).
 */
public class ClassEntry
{
	/** The class found. */
	public Class type;

	public ClassEntry()
	{
	}

	public ClassEntry(Class type)
	{
		this.type = type;
	}
}
