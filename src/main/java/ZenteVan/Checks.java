package ZenteVan;

/** Checks of the arguments a method of the query engine is given. */
final class Checks
{
	private Checks()
	{
	}

	/** Throws IllegalArgumentException when the condition does not hold. */
	static void require(boolean condition)
	{
		if (!condition)
			throw new IllegalArgumentException("Invalid argument.");
	}
}
