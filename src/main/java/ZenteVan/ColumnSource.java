package ZenteVan;

/**
 * Where the column was taken from
 */
public enum ColumnSource
{
	
	/**
	 * Each constant records where a column came from: data, columns or script info.
	 */
	FROM_DATA, 
	FROM_COLUMNS, 
	FROM_SCRIPTINFO
}
