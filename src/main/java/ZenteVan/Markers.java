package ZenteVan;

/** Values that stand for something else in the rows of a table held by the driver. */
public final class Markers
{
	/** A NULL value bound into a row. */
	public static final Object NULL_VALUE = new Object();

	private Markers()
	{
	}
}
