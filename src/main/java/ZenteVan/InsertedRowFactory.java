package ZenteVan;

/**
 * Makes new, empty items (InsertedRow) that may be written.
 */
public class InsertedRowFactory
{
	public static InsertedRow create()
	{
		return new SchemaConnection(new LogTarget(), true);
	}
}
