/*
 * Declares a source that reports whether it is open, reads values or text through a row cursor,
 * and gives its result schema.
 */
package ZenteVan;

interface ValueProvider
{
    public boolean isOpen(); 
    public Object getValue(RowCursor reader, int column) throws Exception;
    public String getText(RowCursor reader) throws Exception;
    public ColumnMetadata2 getResultSchema() throws Exception;
}
