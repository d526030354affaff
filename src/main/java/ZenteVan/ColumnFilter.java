package ZenteVan;

/** Says which pseudo columns of a table a column list keeps (ColumnList2.filterColumns). */
public interface ColumnFilter
{
	boolean accepts(String tableName, String columnName);
}
