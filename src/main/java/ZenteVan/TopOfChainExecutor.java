/*
 * Metadata executor that, before running the base execute, sets ExecutedFromTopOfChain to true in
 * the connection metadata; the flag is skipped when the connection or its metadata is null.
 */
package ZenteVan;

public class TopOfChainExecutor
  extends AbstractMetadata
{
  public TopOfChainExecutor(TableMetadataSource properties, ColumnCatalog query)
  {
    super(properties, query);
  }
  
  public RowCursor execute(Connection2 connection, QuerySettings query, int mode)
    throws Exception
  {
    if ((connection != null) && (connection.getMetadata() != null)) {
      connection.getMetadata().put("ExecutedFromTopOfChain", Boolean.valueOf(true));
    }
    return super.execute(connection, query, mode);
  }
}
