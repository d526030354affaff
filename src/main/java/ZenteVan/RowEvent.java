package ZenteVan;

/** The event of a row passing a column of a result: which column it concerns. */
public interface RowEvent
{
	String getColumnName();
}
