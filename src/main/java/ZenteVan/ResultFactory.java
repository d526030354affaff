package ZenteVan;

/**
 * Provides an interface for factories keeping state.
 */
public interface ResultFactory
{
  /**
   * Returns the cursor encompassing the results for the specified page.
   */
  public ConnectionContext fetchResultPage(ConnectionSettings2 context, int count, String offset)
    throws Exception;

  /**
   * Returns a result factory for this query decoder instance.
   */
  public ConnectionContext fetchResult(ConnectionSettings2 context, QuerySource querySource)
    throws Exception;
}
