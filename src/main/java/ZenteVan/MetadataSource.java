package ZenteVan;

/** A source of the metadata of columns (ColumnList: the columns of a table). */
interface MetadataSource
{
	/** The metadata of the column the record stands for, or null when the source has none. */
	ColumnInfo columnFor(AuditRecord column) throws Exception;
}
